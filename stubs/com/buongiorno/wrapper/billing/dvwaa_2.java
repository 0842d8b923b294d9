// Stand-in for the billing library's store client. Products come from products.csv on the class path,
// owned items live in memory. The store answers unpaid; only test code sets paid.
package com.buongiorno.wrapper.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class dvwaa_2 {
    public static boolean paid = false;
    public static String signedIn;
    static String packageName;
    static String productId;
    private static final Map<String, ArrayList<SkuDetail>> owned = new HashMap<>();

    public static void setInfo(int version, String packageName, String productId, String type, String payload) {
        dvwaa_2.packageName = packageName;
        dvwaa_2.productId = productId;
    }

    public static void doAuthActions(Context context) {
        signedIn = context.getPackageName();
        Log.i("dvwaa_2", signedIn + " signed in");
    }

    public static ArrayList<SkuDetail> getSkuDetails(String packageName) {
        ArrayList<SkuDetail> list = new ArrayList<>();
        Scanner scanner = new Scanner(dvwaa_2.class.getResourceAsStream("/products.csv"), "UTF-8");
        while (scanner.hasNextLine()) {
            String[] fields = scanner.nextLine().split(",", 4);
            if (fields[0].equals(packageName)) {
                list.add(new SkuDetail(fields[1], fields[2], fields[3]));
            }
        }
        scanner.close();
        return list;
    }

    public static synchronized ArrayList<SkuDetail> getPurchases(String packageName) {
        return new ArrayList<>(owned(packageName));
    }

    public static synchronized void consume(String packageName, String productId) {
        owned(packageName).removeIf(item -> item.productId.equals(productId));
    }

    public static void manageSubs(Activity activity, String packageName) {
        activity.startActivity(new Intent(activity, SubscriptionsActivity.class).putExtra("package", packageName));
    }

    static synchronized boolean buy() {
        if (paid) {
            for (SkuDetail item : getSkuDetails(packageName)) {
                if (item.productId.equals(productId)) {
                    return owned(packageName).add(item);
                }
            }
        }
        return false;
    }

    private static ArrayList<SkuDetail> owned(String packageName) {
        return owned.computeIfAbsent(packageName, key -> new ArrayList<>());
    }
}
