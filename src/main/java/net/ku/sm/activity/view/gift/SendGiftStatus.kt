/*
 * Four status values for a gift send; only their names are defined here.
 */
package net.ku.sm.activity.view.gift

enum class SendGiftStatus {
    Cancel, Wait, Done, Loading
}
