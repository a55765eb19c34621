package com.garsaren.espanholparaviajar.controller;

public class PreferencesController {
    // Name of the preferences file, and the key in it, of the language chosen for the audios.
    public static final String lang_selected = "lang_selected";
    // Default language; the audio resources are named after it, as es_alpha_a.
    public static final String lang = "es";
}
