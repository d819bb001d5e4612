package com.bravero.redis;

import java.io.Serializable;

public class RedisUtil implements Serializable {

    private static final long serialVersionUID = 1L;
}
