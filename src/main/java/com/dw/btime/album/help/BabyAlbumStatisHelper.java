package com.dw.btime.album.help;

public class BabyAlbumStatisHelper {
}
