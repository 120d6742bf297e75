/*
 * Carries no data; its type alone asks for the bazi to be refreshed.
 */
package com.selnono.orangefun.model.event;

public class RefreshBaziEvent {
}
