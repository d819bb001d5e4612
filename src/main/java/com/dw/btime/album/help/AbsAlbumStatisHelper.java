package com.dw.btime.album.help;

public abstract class AbsAlbumStatisHelper {
}
