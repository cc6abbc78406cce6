/*
 * Empty bus message with no data: only its type is delivered.
 */
package com.fentedex.netmaster.eventbus.message;

public final class EventMisc {
}
