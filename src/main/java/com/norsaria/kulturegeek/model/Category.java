/*
 * Holds fixed integer ids for article categories and maps a category label given as text to its
 * id. getCategory tests the label against fourteen exact strings in turn and returns 0 when none
 * matches.
 */
package com.norsaria.kulturegeek.model;

public class Category {
    /**
     * The values are distinct and none is 0, so getCategory can keep 0 for labels it does not
     * know.
     */
    public static final int GENERAL = 123450;
    public static final int OS = 3;
    public static final int KULTURE_GEEK = 12;
    public static final int MOBILES = 4;
    public static final int HARDWARE = 7;
    public static final int INTERNET = 8;
    public static final int SOFT = 9;
    public static final int TUTORIALS = 10;
    public static final int TESTS = 14;
    public static final int PROMOS = 13;
    public static final int MOBILE_APPS = 15;
    public static final int VIDEO_GAMES = 16;
    public static final int GEEK = 6;
    public static final int Z = 1926;
    public static final int SCIENCE = 98;
    public static final int VIDEOS = 996;
    public static final int HS = 11;
    public static final int IADDICT = 100000;

    /**
     * Private, so no instance can be made and only the constants and the static lookup are used.
     */
    private Category() {
    }

    /**
     * Matching is exact and case-sensitive, accents included, so "Science" gives 98 while
     * "science" or "Science " gives 0. Four constants, among them GENERAL, MOBILES and IADDICT,
     * are never returned. A null label throws NullPointerException because equals is called on it.
     */
    public static int getCategory(String c) {
        return (c.equals("Actualité Windows, Mac OS X et Linux")) ? Category.OS :
                (c.equals("Applications Mobiles et Tablettes")) ? Category.MOBILE_APPS :
                        (c.equals("Geekeries et Insolite")) ? Category.GEEK :
                                (c.equals("Internet")) ? Category.INTERNET :
                                        (c.equals("Jeux vidéo")) ? Category.VIDEO_GAMES :
                                                (c.equals("Logiciels")) ? Category.SOFT :
                                                        (c.equals("Matériel et Accessoires")) ? Category.HARDWARE :
                                                                (c.equals("Promos et Bonnes Affaires")) ? Category.PROMOS :
                                                                        (c.equals("Science")) ? Category.SCIENCE :
                                                                                (c.equals("Tests et Reviews")) ? Category.TESTS :
                                                                                        (c.equals("Tutoriaux")) ? Category.TUTORIALS :
                                                                                                (c.equals("Vidéos Virales")) ? Category.VIDEOS :
                                                                                                        (c.equals("Infos Kulture Geek")) ? Category.KULTURE_GEEK :
                                                                                                                (c.equals("Hors-Sujet")) ? Category.HS :
                                                                                                                        0;
    }
}
