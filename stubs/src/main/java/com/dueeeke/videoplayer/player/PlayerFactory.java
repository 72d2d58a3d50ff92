// Stand-in for DKPlayer's PlayerFactory: the decoder choice in VideoViewConfig (no decoding here).
package com.dueeeke.videoplayer.player;

public abstract class PlayerFactory {
}
