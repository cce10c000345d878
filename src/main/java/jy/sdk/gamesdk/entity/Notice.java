package jy.sdk.gamesdk.entity;

import java.io.Serializable;

/**
 * A server notice; type 1 marquee, 2 image, 3 H5.
 */
public class Notice implements Serializable {
    public int id;
    public int type;
    public int jumpAction;
    public String content;
    public String jumpUrl;
}
