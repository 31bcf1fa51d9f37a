/*
 * Gson-parsed Cooling and Heating values; each stays null when its JSON key is absent.
 */
package com.weather.watch.bean

import com.google.gson.annotations.SerializedName

data class DegreeDaySummary(

    @field:SerializedName("Cooling")
    val cooling: UnitsBean? = null,

    @field:SerializedName("Heating")
    val heating: UnitsBean? = null
)
