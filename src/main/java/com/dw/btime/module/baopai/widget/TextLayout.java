package com.dw.btime.module.baopai.widget;

public class TextLayout {
}
