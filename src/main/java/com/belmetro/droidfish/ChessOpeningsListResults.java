package com.belmetro.droidfish;

import com.belmetro.droidfish.gamelogic.MyOpenings;

/**
 * One row of an openings list: its title (name), its moves or description, a third
 * line (phone) and the opening it stands for (data).
 */
public class ChessOpeningsListResults {
    /**
     * The texts start empty, so a row whose text was never set shows blank. data stays null until
     * setData is called.
     */
    private String name = "";
    private String description = "";
    private String phone = "";
    private MyOpenings.OPENING_DATA data;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setData(MyOpenings.OPENING_DATA data) {
        this.data = data;
    }

    public MyOpenings.OPENING_DATA getData() {
        return data;
    }
}
