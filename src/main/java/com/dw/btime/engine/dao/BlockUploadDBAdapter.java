package com.dw.btime.engine.dao;

public class BlockUploadDBAdapter {
}
