package com.dw.btime.fd.struct;

public class FaceAgeDetItem {
}
