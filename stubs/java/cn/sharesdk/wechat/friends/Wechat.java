// A plain stand-in of the share-and-sign-in service (no server here): the platform's name.
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
