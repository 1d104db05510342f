/*
 * Holds a nullable pk string paired with a non-null pl string.
 */
package net.ku.ku.module.ts.data

class PkPlItem (var pk: String?, var pl:String)
