/*
 * Holds a set of odds values read from JSON with Gson, one nullable String property per key, and
 * merges later partial payloads into an existing instance. Gson fills each property from the key
 * named in its SerializedName annotation, and updatePData then copies across only the properties
 * that the new instance actually carries.
 */
package net.ku.ku.module.ts.data

import com.google.gson.annotations.SerializedName

/**
 * P查詢 賠率
 */

class ZqPData {

    /**
     * Each annotation repeats the property name, so renaming a property alone does not change the
     * JSON key that is read.
     */
    @SerializedName("z10")
    var z10: String? = null
    
    @SerializedName("z11")
    var z11: String? = null

    @SerializedName("z20")
    var z20: String? = null
    
    @SerializedName("z21")
    var z21: String? = null
    
    @SerializedName("z22")
    var z22: String? = null

    @SerializedName("z30")
    var z30: String? = null
    
    @SerializedName("z31")
    var z31: String? = null
    
    @SerializedName("z32")
    var z32: String? = null
    
    @SerializedName("z33")
    var z33: String? = null

    @SerializedName("z40")
    var z40: String? = null
    
    @SerializedName("z41")
    var z41: String? = null
    
    @SerializedName("z42")
    var z42: String? = null
    
    @SerializedName("z43")
    var z43: String? = null
    
    @SerializedName("z44")
    var z44: String? = null

    @SerializedName("z55")
    var z55: String? = null

    @SerializedName("z00")
    var z00: String? = null

    @SerializedName("k10")
    var k10: String? = null

    @SerializedName("k20")
    var k20: String? = null
    
    @SerializedName("k21")
    var k21: String? = null

    @SerializedName("k30")
    var k30: String? = null
    
    @SerializedName("k31")
    var k31: String? = null

    @SerializedName("k32")
    var k32: String? = null

    @SerializedName("k40")
    var k40: String? = null
    
    @SerializedName("k41")
    var k41: String? = null

    @SerializedName("k42")
    var k42: String? = null

    @SerializedName("k43")
    var k43: String? = null

    @SerializedName("bdzz")
    var bdzz: String? = null

    @SerializedName("bdzh")
    var bdzh: String? = null

    @SerializedName("bdzk")
    var bdzk: String? = null

    @SerializedName("bdhz")
    var bdhz: String? = null

    @SerializedName("bdhh")
    var bdhh: String? = null

    @SerializedName("bdhk")
    var bdhk: String? = null

    @SerializedName("bdkz")
    var bdkz: String? = null

    @SerializedName("bdkh")
    var bdkh: String? = null

    @SerializedName("bdkk")
    var bdkk: String? = null

    /**
     * Here the JSON key has an underscore that the property name lacks, so the annotation is what
     * links rqs_01 to rqs01. Without it the property would stay null after parsing.
     */
    @SerializedName("rqs_01")
    var rqs01: String? = null
    
    @SerializedName("rqs_23")
    var rqs23: String? = null
    
    @SerializedName("rqs_46")
    var rqs46: String? = null
    
    @SerializedName("rqs_7")
    var rqs7: String? = null


    /**
     * Merges pData into this instance field by field. A non-null incoming value replaces the
     * stored one, and a null leaves it unchanged, so a payload carrying only some keys updates
     * those and keeps the rest. No field can be cleared back to null this way.
     */
    fun updatePData(pData: ZqPData) {
        // For example, a stored z10 of "1.5" stays "1.5" when the incoming value is null, while an
        // incoming "2.0" replaces it.
        z10 = pData.z10 ?: z10
        z11 = pData.z11 ?: z11
        z20 = pData.z20 ?: z20
        z21 = pData.z21 ?: z21
        z22 = pData.z22 ?: z22
        z30 = pData.z30 ?: z30
        z31 = pData.z31 ?: z31
        z32 = pData.z32 ?: z32
        z33 = pData.z33 ?: z33
        z40 = pData.z40 ?: z40
        z41 = pData.z41 ?: z41
        z42 = pData.z42 ?: z42
        z43 = pData.z43 ?: z43
        z44 = pData.z44 ?: z44
        z55 = pData.z55 ?: z55
        z00 = pData.z00 ?: z00
        k10 = pData.k10 ?: k10
        k20 = pData.k20 ?: k20
        k21 = pData.k21 ?: k21
        k30 = pData.k30 ?: k30
        k31 = pData.k31 ?: k31
        k32 = pData.k32 ?: k32
        k40 = pData.k40 ?: k40
        k41 = pData.k41 ?: k41
        k42 = pData.k42 ?: k42
        k43 = pData.k43 ?: k43
        bdzz = pData.bdzz ?: bdzz
        bdzh = pData.bdzh ?: bdzh
        bdzk = pData.bdzk ?: bdzk
        bdhz = pData.bdhz ?: bdhz
        bdhh = pData.bdhh ?: bdhh
        bdhk = pData.bdhk ?: bdhk
        bdkz = pData.bdkz ?: bdkz
        bdkh = pData.bdkh ?: bdkh
        bdkk = pData.bdkk ?: bdkk
        rqs01 = pData.rqs01 ?: rqs01
        rqs23 = pData.rqs23 ?: rqs23
        rqs46 = pData.rqs46 ?: rqs46
        // A property added to the class must also get a line here, otherwise merges never update
        // it.
        rqs7 = pData.rqs7 ?: rqs7
    }
}
