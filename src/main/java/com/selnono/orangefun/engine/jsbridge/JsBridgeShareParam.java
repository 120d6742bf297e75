/*
 * Data holder for share parameters; platform is 15 unless the caller sets another value.
 */
package com.selnono.orangefun.engine.jsbridge;

public class JsBridgeShareParam {
    public int platform = 15;
    public String title;
    public String content;
    public String url;
    public String urlImage;
    public String urlPosterImage;
}
