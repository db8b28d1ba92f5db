package com.tellevan.blelibrary;

/** The library's application as the tests run it (the program's MyApplication is not built yet). */
public class TestMeshApp extends BleLibApplication {
}
