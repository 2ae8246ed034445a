/*
 * Pulls video ids from URLs: YouTube ids by regex, Vimeo ids as the text after the last slash,
 * with null when nothing matches or no slash appears past index 0.
 */
package net.bravatec.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parsing of the URLs to get the video ids.
 */
public class VideoUrlParser {

  public static String getYouTubeVideoId(String url) {
    // The lookbehind keeps the text after watch?v= or /videos/ up to & or #, so watch?v=abc&t=5
    // gives abc.
    String pattern = "(?<=watch\\?v=|/videos/)[^&#]*";
    Pattern compiledPattern = Pattern.compile(pattern);
    Matcher matcher = compiledPattern.matcher(url);

    if (matcher.find()) {
      return matcher.group();
    } else {
      return null;
    }
  }

  public static String getVimeoVideoId(String url) {
    int lastSlash = url.lastIndexOf("/");
    if (lastSlash > 0) {
      return url.substring(lastSlash + 1);
    } else {
      return null;
    }
  }
}
