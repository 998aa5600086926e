package com.valtevel.ashizmet.clss;

import okhttp3.WebSocket;

public class MyWebSocketClient
{
    private WebSocket webSocket;
    private String cihazId;
}
