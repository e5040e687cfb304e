package com.torvirex.util

import java.util.Locale
import kotlin.text.Regex

object StringUtils {

    fun ucFirst(input: String): String = if (input.isEmpty()) input else "${"${input[0]}".uppercase(Locale.getDefault())}${input.substring(1).lowercase(Locale.getDefault())}"

    /**
     * Join a list of objects to a string.
     *
     * @param list      the list whose objects will be concatenated
     * @param delimiter delimiter to be inserted between concatenated objects
     * @return concatenated objects as a string
     */
    @JvmStatic
    fun join(list: List<Any?>, delimiter: String?): String {
        val sb = StringBuilder()
        val iter = list.iterator()
        if (iter.hasNext())
            sb.append(iter.next().toString())
        while (iter.hasNext()) {
            sb.append(delimiter)
            sb.append(iter.next().toString())
        }
        return sb.toString()
    }

    /**
     * Transforms valid phone numbers within input to an HTML link.
     *
     * @param input the text to scan for phone numbers
     * @return the text with phone numbers wrapped in tel: links
     */
    fun transformPhoneNumbersForHtml(input: String): String {
        // Bulgarian numbers: +359, 00359 or 0 prefix, then a mobile or area-code number
        val regex2 = Regex("(\\+359|00359|0)\\s?((87|88|89)\\d{7}|([2-7]\\d{1})\\s?\\d{6})")
        return try {
            if (regex2.containsMatchIn(input)) {
                regex2.replace(input) {
                    val m1 = it.groupValues[0]
                    val m2 = it.groupValues[0]
                    val out = "<a href=\"tel:${m1}\">"+m2+"</a>"
                    out
                }
            }else{
                input
            }
        } catch (t: Throwable) {
            input
        }
    }
}
