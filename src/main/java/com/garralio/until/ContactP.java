/*
 * Plain data holder for one game entry: twelve String fields, each with a getter and a setter that
 * only store or return the value, with no parsing, defaults or checks.
 */
package com.garralio.until;

/**
 * Only the default constructor exists, so every field is null until its setter runs, and readers
 * should expect null.
 */
public class ContactP {
    private String code;
    private String horizontal;
    private String games_id;
    private String allgame_gameurl;
    private String now_play_iamge;
    /**
     * This is stored as a String like every other field, and nothing here converts it to a number.
     */
    private String num_played;
    /**
     * These three fields are public as well as having accessors, so code can write them directly
     * and skip the setters. Both routes change the same field.
     */
    public  String fri_played_one;
    public  String fri_played_two;
    public  String fri_played_three;
    private String allgame_iocnPath;
    private String allgame_sname;
    private String icon_url;

    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public String getHorizontal() {
        return horizontal;
    }
    public void setHorizontal(String horizontal) {
        this.horizontal = horizontal;
    }
    public String getGames_id() {
        return games_id;
    }
    public void setGames_id(String games_id) {
        this.games_id = games_id;
    }
    public String getAllgame_gameurl() {
        return allgame_gameurl;
    }
    public void setAllgame_gameurl(String allgame_gameurl) {
        this.allgame_gameurl = allgame_gameurl;
    }

    public String getNow_play_iamge() {
        return now_play_iamge;
    }
    public void setNow_play_iamge(String now_play_iamge) {
        this.now_play_iamge = now_play_iamge;
    }

    public String getFri_played_one() {
        return fri_played_one;
    }
    public String getNum_played() {
        return num_played;
    }
    public void setNum_played(String num_played) {
        this.num_played = num_played;
    }
    public void setFri_played_one(String fri_played_one) {
        this.fri_played_one = fri_played_one;
    }
    public String getFri_played_two() {
        return fri_played_two;
    }
    public void setFri_played_two(String fri_played_two) {
        this.fri_played_two = fri_played_two;
    }
    public String getFri_played_three() {
        return fri_played_three;
    }
    public void setFri_played_three(String fri_played_three) {
        this.fri_played_three = fri_played_three;
    }

    public String getAllgame_iocnPath() {
        return allgame_iocnPath;
    }
    public void setAllgame_iocnPath(String allgame_iocnPath) {
        this.allgame_iocnPath = allgame_iocnPath;
    }
    public String getAllgame_sname() {
        return allgame_sname;
    }

    public void setAllgame_sname(String allgame_sname) {
        this.allgame_sname = allgame_sname;
    }

    public String getIcon_url() {
        return icon_url;
    }

    /**
     * The parameter is named logo_url, but the value is stored in icon_url and read back by
     * getIcon_url.
     */
    public void setIcon_url(String logo_url) {
        this.icon_url= logo_url;
    }
}
