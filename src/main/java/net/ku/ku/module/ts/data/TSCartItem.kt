/*
 * Bundles a ball type, bet team, pl value, odds detail and target View.
 */
package net.ku.ku.module.ts.data

import android.view.View

class TSCartItem (var ballType: String, var betTeam:String, var pl: String, var oddDetail:TSOddsDetail, var targetView:View)
