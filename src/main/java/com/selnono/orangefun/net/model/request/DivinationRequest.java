/*
 * JSON body for a divination: a type code and the cast lines.
 */
package com.selnono.orangefun.net.model.request;

import java.util.List;

public class DivinationRequest {
    public int type;
    /**
     * The six cast lines from the bottom up, each 6, 7, 8 or 9.
     */
    public List<Integer> lines;
}
