// Stand-in for the social client library's Game (the real library is not available); the process
// has one game.
package com.scoreloop.client.android.core.model;

public class Game {
}
