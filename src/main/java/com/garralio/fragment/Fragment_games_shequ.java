package com.garralio.fragment;

/**
 * The community tab of the game panel: the activity list of Fragment_shequ.
 */
public class Fragment_games_shequ extends Fragment_shequ {
}
