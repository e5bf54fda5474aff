/*
 * Declares no members, so all behaviour comes unchanged from EditPGN.
 */
package com.belmetro.droidfish.activities;

public class EditPGNSave extends EditPGN {
}
