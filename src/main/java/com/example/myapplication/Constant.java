package com.example.myapplication;

public class Constant {
    public static String SERVER = "http://libgen.is/";


}
