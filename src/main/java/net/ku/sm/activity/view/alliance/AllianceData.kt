/*
 * Row of sport, name and title flag, with a string list that defaults empty.
 */
package net.ku.sm.activity.view.alliance

import net.ku.sm.value.Sport

data class AllianceData(val sport: Sport,
                        val name: String,
                        val isTitle: Boolean = false,
                        val alList: List<String> = emptyList())
