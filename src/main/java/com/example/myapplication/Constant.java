/*
 * Base addresses for the search page and the suggestion API; each ends in a slash, and callers
 * append paths to it.
 */
package com.example.myapplication;

public class Constant {
    public static String SERVER = "http://libgen.is/";
    public static String BOOKS_API = "https://www.googleapis.com/";


}
