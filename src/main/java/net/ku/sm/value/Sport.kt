/*
 * Describes each sport category by an integer type code, a title string resource, optional
 * drawables for different screens and a color; getEnum turns a code into its entry. roomDrawableOn
 * defaults to drawableRes, so most entries name only the off variant, while European and World
 * pass every field positionally. Fields left out stay null, which callers must handle for All and
 * Anchor.
 */
package net.ku.sm.value

import net.ku.sm.R

/**
 * 體育項目
 */
enum class Sport(val type: Int, val sport: Int, val drawableRes: Int? = null, val roomDrawableOn: Int? = drawableRes, val roomDrawableOff: Int? = null, val lobbyAdapterDrawable: Int? = null, val allianceColor: Int? = null) {

    /**
     * All (-1) sets only drawableRes, which roomDrawableOn copies; roomDrawableOff,
     * lobbyAdapterDrawable and allianceColor are null.
     */
    All(-1, R.string.sm_sport_title_all, R.drawable.sm_icon_all),
    /**
     * Anchor (-2) has on and off room icons but no lobby image or alliance color.
     */
    Anchor(-2, R.string.sm_sport_title_anchor, R.drawable.sm_icon_mcgame, roomDrawableOff = R.drawable.sm_icon_mcgame_off),
    /**
     * From here on, each entry names its optional arguments, so roomDrawableOn takes its default,
     * the same drawable as drawableRes, e.g. sm_icon_soccer for Soccer.
     */
    Soccer(11, R.string.sm_sport_title_soccer, R.drawable.sm_icon_soccer, roomDrawableOff = R.drawable.sm_icon_soccer_off, lobbyAdapterDrawable = R.drawable.sm_img_soccer, allianceColor = R.color.sm_color_5d9175),
    Basketball(12, R.string.sm_sport_title_basketball, R.drawable.sm_icon_basketball, roomDrawableOff = R.drawable.sm_icon_basketball_off, lobbyAdapterDrawable = R.drawable.sm_img_basketball, allianceColor = R.color.sm_color_d58865),
    Baseball(13, R.string.sm_sport_title_baseball, R.drawable.sm_icon_baseball, roomDrawableOff = R.drawable.sm_icon_baseball_off, lobbyAdapterDrawable = R.drawable.sm_img_baseball, allianceColor = R.color.sm_color_bb9b50),
    Tennis(14, R.string.sm_sport_title_tennis, R.drawable.sm_icon_tennis, roomDrawableOff = R.drawable.sm_icon_tennis_off, lobbyAdapterDrawable = R.drawable.sm_img_tennis, allianceColor = R.color.sm_color_7d9364),
    Puck(15, R.string.sm_sport_title_puck, R.drawable.sm_icon_hockey, roomDrawableOff = R.drawable.sm_icon_hockey_off, lobbyAdapterDrawable = R.drawable.sm_img_puck, allianceColor = R.color.sm_color_75aaa8),
    Volleyball(16, R.string.sm_sport_title_volleyball, R.drawable.sm_icon_volleyball, roomDrawableOff = R.drawable.sm_icon_volleyball_off, lobbyAdapterDrawable = R.drawable.sm_img_volleyball, allianceColor = R.color.sm_color_e0bf36),
    Badminton(17, R.string.sm_sport_title_badminton, R.drawable.sm_icon_badminton, roomDrawableOff = R.drawable.sm_icon_badminton_off, lobbyAdapterDrawable = R.drawable.sm_img_badminton, allianceColor = R.color.sm_color_dc7d90),
    Esport(18, R.string.sm_sport_title_esport, R.drawable.sm_icon_pcgame, roomDrawableOff = R.drawable.sm_icon_pcgame_off, lobbyAdapterDrawable = R.drawable.sm_img_esport, allianceColor = R.color.sm_color_7082b1),
    Football(19, R.string.sm_sport_title_football, R.drawable.sm_icon_football, roomDrawableOff = R.drawable.sm_icon_football_off, lobbyAdapterDrawable = R.drawable.sm_img_football, allianceColor = R.color.sm_color_b97259),
    Billiards(20, R.string.sm_sport_title_billiards, R.drawable.sm_icon_billiard, roomDrawableOff = R.drawable.sm_icon_billiard_off, lobbyAdapterDrawable = R.drawable.sm_img_billiards, allianceColor = R.color.sm_color_a370ab),
    Pingpong(21, R.string.sm_sport_title_pingpong, R.drawable.sm_icon_pingpong, roomDrawableOff = R.drawable.sm_icon_pingpong_off, lobbyAdapterDrawable = R.drawable.sm_img_pingpong, allianceColor = R.color.sm_color_c6914b),
    Handball(22, R.string.sm_sport_title_handball, R.drawable.sm_icon_handball, roomDrawableOff = R.drawable.sm_icon_handball_off, lobbyAdapterDrawable = R.drawable.sm_img_handball, allianceColor = R.color.sm_color_ad9e60),
    WaterPolo(23, R.string.sm_sport_title_waterpolo, R.drawable.sm_icon_water, roomDrawableOff = R.drawable.sm_icon_water_off, lobbyAdapterDrawable = R.drawable.sm_img_waterpolo, allianceColor = R.color.sm_color_649eb3),
    Other(24, R.string.sm_sport_title_other, R.drawable.sm_icon_others, roomDrawableOff = R.drawable.sm_icon_others_off, lobbyAdapterDrawable = R.drawable.sm_img_other, allianceColor = R.color.sm_color_6e889c),
    /**
     * Positional form: the fourth to seventh arguments are roomDrawableOn, roomDrawableOff,
     * lobbyAdapterDrawable and allianceColor; roomDrawableOn repeats drawableRes, matching what
     * the default would give.
     */
    European(26, R.string.sm_sport_title_european, R.drawable.sm_icon_eurocup, R.drawable.sm_icon_eurocup, R.drawable.sm_icon_eurocup_off, R.drawable.sm_img_european, R.color.sm_color_6e93c1),
    World(27, R.string.sm_sport_title_world, R.drawable.sm_icon_worldcup, R.drawable.sm_icon_worldcup, R.drawable.sm_icon_worldcup_off, R.drawable.sm_img_world, R.color.sm_color_5eb092),
    /**
     * Olympics (49) is declared before Boxing (28), so values() and getEnum walk entries in
     * declaration order, not by code.
     */
    Olympics(49, R.string.sm_sport_title_olympics, R.drawable.sm_icon_olympics, roomDrawableOff = R.drawable.sm_icon_olympics_off, lobbyAdapterDrawable = R.drawable.sm_img_olympics, allianceColor = R.color.sm_color_c96767),
    Boxing(28, R.string.sm_sport_title_boxing, R.drawable.sm_icon_boxing, roomDrawableOff = R.drawable.sm_icon_boxing_off, lobbyAdapterDrawable = R.drawable.sm_img_boxing, allianceColor = R.color.sm_color_b56666);

    companion object {
        //依前端給予的值取得enum
        fun getEnum(type: Int): Sport? {
            // values() builds a new array on each call, so every lookup is a linear scan over the
            // 20 entries.
            for (value in values()) {
                // Returns the first entry with an equal code; codes no entry uses, such as 25,
                // give null.
                if (type == value.type)
                    return value
            }
            return null
        }

    }
}
