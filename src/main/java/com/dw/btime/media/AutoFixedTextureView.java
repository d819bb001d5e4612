package com.dw.btime.media;

public class AutoFixedTextureView extends android.view.TextureView {
}
