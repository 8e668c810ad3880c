// A plain stand-in of the share-and-sign-in service (no server here): the platform's name.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
