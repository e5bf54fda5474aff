package com.belmetro.droidfish.gamelogic;

/**
 * Holds what the screens share: the game being played and the openings store.
 */
public class GameController {
    private Game game = new Game();
    /**
     * Every controller holds the same MyOpenings instance, so replacing the controller keeps the
     * store's contents.
     */
    private final MyOpenings myOpenings = MyOpenings.getInstance();

    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public MyOpenings getMyOpenings() {
        return myOpenings;
    }
}
