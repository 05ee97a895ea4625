package androidx.fragment.app;

// 拼接三段文本
public final class p_2 {
    public static String b(String first, String second, String third) {
        return first + second + third;
    }
}
