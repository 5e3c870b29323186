package com.ixlerel.dev500880.app742909;

/** How the players play a remote track: streamed while it downloads. */
public enum PlayerType {
    STREAM
}
