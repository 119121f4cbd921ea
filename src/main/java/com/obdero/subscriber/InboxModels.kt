/*
 * Checks inbox ids and turns server timestamps into short local labels; ids must be 1 to 19 digits
 * with no leading zero and must still fit a Long.
 */
package com.obdero.subscriber

import java.time.OffsetDateTime
import java.time.ZoneId
import java.util.Locale

internal fun validInboxId(id: String): Boolean = Regex("[1-9][0-9]{0,18}").matches(id) && id.toLongOrNull()!=null
/**
 * Requires a Z or ±hh:mm offset and converts to the device zone, so 00:07 prints "12:07 AM" and
 * 13:07 prints "1:07 PM"; anything else gives "—".
 */
internal fun inboxTime(value:String):String=try{val match=Regex("^(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):(\\d{2})(?:\\.\\d+)?(?:Z|[+-]\\d{2}:\\d{2})$").matchEntire(value)?:return "—"; val local=OffsetDateTime.parse(match.value).atZoneSameInstant(ZoneId.systemDefault()); val month=local.monthValue;val day=local.dayOfMonth;var hour=local.hour;val minute=local.minute;val name=arrayOf("Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec")[month-1]; val period=if(hour<12)"AM" else "PM"; if(hour==0) hour=12 else if(hour>12) hour-=12; String.format(Locale.US,"%s %d, %d:%02d %s",name,day,hour,minute,period)}catch(_:Exception){"—"}
