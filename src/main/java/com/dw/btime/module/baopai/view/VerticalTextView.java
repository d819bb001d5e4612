package com.dw.btime.module.baopai.view;

public class VerticalTextView {
}
