/*
 * Keeps a shopping cart as a serialized list of Commodity objects in BaseApp.scFile. Every public
 * method reads the whole list with FileUtil.getObject, changes it and writes it back with
 * FileUtil.putObject, so the file is the only state shared between calls. Cart lines match on
 * commodity id, order type and a specification id, so one item can sit in the cart as a type 1
 * line and as a type 2 line. Adds and count increases check stock against goodsCount, and type 2
 * lines also against buyCount and saleCount. Any excess is moved to a type 1 line through
 * recursive calls. getCartData groups the lines into one Indent per shop.
 */
package com.zalvitra.app.ui.custom;

import android.widget.Toast;

import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.model.Commodity;
import com.zalvitra.app.model.Indent;
import com.zalvitra.app.model.IndentCommodity;
import com.zalvitra.app.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AddCartHelper {

    /**
     * Lazily created single instance; the class has no other fields, so all cart data lives in the
     * file.
     */
    private static AddCartHelper helper;

    private AddCartHelper() {
    }

    /**
     * The method-level lock already serializes callers, so the first call creates the instance
     * exactly once.
     */
    public static synchronized AddCartHelper getInstance() {
        if (helper == null) {
            synchronized (AddCartHelper.class) {
                if (helper == null)
                    helper = new AddCartHelper();
            }
        }
        return helper;
    }

    // 添加商品进购物车
    public boolean addCommodity2Cart(Commodity newCommodity, int count, int type) {
        // Returns true only when the updated list has been saved; a null commodity, a failed stock
        // check or any exception gives false.
        if (newCommodity == null) {
            return false;
        }
        // The order type is stamped before matching because compare includes orderType; recursive
        // calls with another type restamp this same object.
        newCommodity.orderType = type;
        File file;
        try {
            file = BaseApp.scFile;
            @SuppressWarnings("unchecked")
            List<Commodity> commodityList = (List<Commodity>) FileUtil.getObject(file.getAbsolutePath());
            // A missing or unreadable cart file yields null, which is treated as an empty cart.
            if (commodityList == null) {
                commodityList = new ArrayList<>();
            }
            Commodity commodity;
            for (int i = 0; i < commodityList.size(); i++) {
                commodity = commodityList.get(i);
                // Only the first matching line is used, and every path inside this branch returns.
                if (compare(commodity, newCommodity)) {
                    switch (type) {
                        case 1:
                            // The stock check uses the stored line's own goodsCount. For example,
                            // 3 in the cart plus 2 requested against a stock of 4 gives 5 > 4, so
                            // a toast is shown, nothing is saved and false is returned.
                            if (commodity.count + count > commodity.goodsCount) {
                                Toast.makeText(BaseApp.application, "库存不足！", Toast.LENGTH_SHORT).show();
                                return false;
                            }
                            break;
                        case 2:
                            if (commodity.count + count > commodity.goodsCount) {
                                Toast.makeText(BaseApp.application, "库存不足", Toast.LENGTH_SHORT).show();
                                return false;
                            }
                            // A type 2 line is also capped by buyCount, and whatever goes past it
                            // is redirected to a type 1 line.
                            if (commodity.count + count > commodity.buyCount) {
                                newCommodity.orderType = type;
                                // The type 1 line takes its stock from the fourth field of the
                                // specification, not from the goodsCount passed in.
                                newCommodity.goodsCount = getGoodsCount(newCommodity.specification);
                                /** 活动已被购买完 ***/
                                if (commodity.count >= commodity.buyCount) {
                                    // Once the type 2 line already holds buyCount or more, the
                                    // whole request becomes a type 1 add in a fresh call that
                                    // reloads the file.
                                    return addCommodity2Cart(newCommodity, count, 1);
                                } else {
                                    // 在原来的基础上增加两份购物清单，一份活动的，一份直购
                                    int buyCount = commodity.buyCount;
                                    // The type 2 share is the smaller of buyCount and saleCount.
                                    if (commodity.buyCount > commodity.saleCount) {
                                        buyCount = commodity.saleCount;
                                    }
                                    // The type 2 line only grows up to its share; the rest goes
                                    // to type 1. For example, an existing 2 plus 4 with a share
                                    // of 3 adds 1 to type 2 and 3 to type 1.
                                    int activityCount = Math.max(0, buyCount - commodity.count);
                                    int inventoryCount = count - activityCount;
                                    // Each recursive call loads and saves the file on its own, so
                                    // the type 2 part is written before the type 1 part is
                                    // attempted.
                                    if (addCommodity2Cart(newCommodity, activityCount, 2)) {
                                        return addCommodity2Cart(newCommodity, inventoryCount, 1);
                                    }
                                    return false;
                                }
                            }
                        // When the type 2 total stays within buyCount, control reaches the plain
                        // increment below.
                        default:
                            break;
                    }
                    // The matched element belongs to the loaded list, so changing it in place is
                    // what gets written back.
                    commodity.count += count;
                    return FileUtil.putObject(file.getAbsolutePath(), commodityList);
                }
            }

            // No matching line exists yet, so the checks below read the incoming commodity's own
            // fields.
            switch (type) {
                case 1:
                    if (count > newCommodity.goodsCount) {
                        Toast.makeText(BaseApp.application, "库存不足！", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    break;
                case 2:
                    if (count > newCommodity.goodsCount) {
                        Toast.makeText(BaseApp.application, "库存不足！", Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    // A new type 2 request above buyCount is split. For example, count 5 with
                    // buyCount 3 and saleCount 10 adds 3 as type 2, then 2 as type 1.
                    if (count > newCommodity.buyCount) {
                        int buyCount = newCommodity.buyCount;
                        if (newCommodity.buyCount > newCommodity.saleCount) {
                            buyCount = newCommodity.saleCount;
                        }
                        int inventoryCount = count - buyCount;
                        if (addCommodity2Cart(newCommodity, buyCount, 2)) {
                            return addCommodity2Cart(newCommodity, inventoryCount, 1);
                        }
                    }
                default:
                    break;
            }
            // The caller's object itself becomes the stored line, with its count replaced by the
            // requested amount.
            newCommodity.count = count;
            // New lines go to the front, which also sets the order of shops in getCartData.
            commodityList.add(0, newCommodity);
            return FileUtil.putObject(file.getAbsolutePath(), commodityList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // 通过IndentCommodity查个数
    public int getCommodityCount(IndentCommodity indentCommodity, double freight, int shopId, String shopName,
            int shopType) {
        // Builds a probe Commodity from order data so that the lookup uses the same match rules as
        // the cart.
        return getCommodityCount(toCommodity(indentCommodity, freight, shopId, shopName, shopType));
    }

    // 查找购物车中匹配商品的数量
    public int getCommodityCount(Commodity comparCommodity) {
        try {
            File file = BaseApp.scFile;
            if (!file.exists()) {
                return 0;
            }
            @SuppressWarnings("unchecked")
            List<Commodity> commodityList = (List<Commodity>) FileUtil.getObject(file.getAbsolutePath());
            if (commodityList == null) {
                commodityList = new ArrayList<>();
            }
            Commodity commodity;
            for (int i = 0; i < commodityList.size(); i++) {
                commodity = commodityList.get(i);
                if (compare(commodity, comparCommodity)) {
                    return commodity.count;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Match key shared by adds, exact-count lookups and decrements: same id, same orderType and
     * equal specification id strings.
     */
    private boolean compare(Commodity commodity, Commodity comparCommodity) {
        return commodity.id == comparCommodity.id && commodity.orderType == comparCommodity.orderType
                && getSpecificationId(commodity.specification).equals(getSpecificationId(comparCommodity.specification));
    }

    /**
     * Matches on id alone, so getCommodityCount1 sums across every order type and specification of
     * one commodity.
     */
    private boolean compare1(Commodity commodity, Commodity comparCommodity) {
        return commodity.id == comparCommodity.id;
    }

    /**
     * Returns the count of the first line with the same id but the opposite order type (1 against
     * 2), ignoring the specification. addCount adds this value so its stock check covers both
     * lines.
     */
    private int compare2(List<Commodity> commodityList, Commodity comparCommodity) {
        for (int i = 0; i < commodityList.size(); i++) {
            Commodity commodity = commodityList.get(i);
            if (comparCommodity.id == commodity.id) {
                if (comparCommodity.orderType == 1
                        && commodity.orderType == 2
                        || (comparCommodity.orderType == 2
                                && commodity.orderType == 1)) {
                    return commodity.count;
                }
            }
        }
        return 0;
    }

    // 查找商品购物车个数
    public int getCommodityCount1(IndentCommodity indentCommodity, double freight, int shopId, String shopName,
            int shopType) {
        return getCommodityCount1(toCommodity(indentCommodity, freight, shopId, shopName, shopType));
    }

    /**
     * Sums the counts of all lines with the same id. For example, a type 1 line of 2 plus a type 2
     * line of 3 gives 5. On an exception, the sum reached so far is returned.
     */
    public int getCommodityCount1(Commodity comparCommodity) {
        int count = 0;
        try {
            File file = BaseApp.scFile;
            @SuppressWarnings("unchecked")
            List<Commodity> commodityList = (List<Commodity>) FileUtil.getObject(file.getAbsolutePath());
            if (commodityList == null) {
                commodityList = new ArrayList<>();
            }
            for (Commodity commodity : commodityList) {
                if (compare1(commodity, comparCommodity)) {
                    count += commodity.count;
                }
            }
            return count;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * The specification id is the fifth ":" field (index 4) of the text before the first ","; it
     * is null when the specification is null or has too few fields.
     */
    private String getSpecificationId(String specification) {
        String id = null;
        if (specification != null) {
            try {
                String commodity = specification.split(",")[0];
                String charachter = commodity.split(":")[4];
                id = charachter;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return id;
    }

    // 库存数：第一段规格中以":"分隔的第四个字段
    private int getGoodsCount(String specification) {
        int count = 0;
        if (specification != null) {
            try {
                String commodity = specification.split(",")[0];
                String charachter = commodity.split(":")[3];
                // A missing or non-numeric field leaves the count at 0, so that item is treated as
                // having no stock.
                count = Integer.parseInt(charachter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Builds one Indent per shopId, keeping the order in which lines appear in the file; the
     * result is null when the cart has no lines or cannot be read.
     */
    public List<Indent> getCartData() {
        List<Indent> indent = null;
        try {
            File file = BaseApp.scFile;
            @SuppressWarnings("unchecked")
            List<Commodity> commodityList = (List<Commodity>) FileUtil.getObject(file.getAbsolutePath());

            if (commodityList != null && commodityList.size() > 0)
                indent = new ArrayList<>();
            for (int i = 0; i < commodityList.size(); i++) {
                Commodity commodity = commodityList.get(i);
                // When the shop already has an Indent, the line is appended to it; the shop name,
                // type and payType come from that shop's first line.
                if (matcherShop(indent, commodity)) {
                    for (Indent in : indent) {
                        if (in.shopId == commodity.shopId) {
                            if (in.indentCommodity == null) {
                                in.indentCommodity = new ArrayList<>();
                            }
                            in.indentCommodity.add(toIndentCommodity(commodity));
                        }
                    }
                } else {
                    Indent ind = new Indent();
                    ind.shopId = commodity.shopId;
                    ind.shopName = commodity.shopName;
                    ind.shopType = commodity.shopType;
                    ind.payType = commodity.payType;
                    ind.indentCommodity = new ArrayList<>();
                    ind.indentCommodity.add(toIndentCommodity(commodity));
                    indent.add(ind);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return indent;
    }

    /**
     * Linear scan by shopId, used only as an existence test before grouping.
     */
    private boolean matcherShop(List<Indent> indent, Commodity commodity) {
        for (Indent in : indent) {
            if (in.shopId == commodity.shopId) {
                return true;
            }
        }
        return false;
    }

    /**
     * goodscount is filled from saleCount, and toCommodity reads goodscount back into goodsCount,
     * so a round trip carries saleCount into the stock field.
     */
    private IndentCommodity toIndentCommodity(Commodity commodity) {
        IndentCommodity indentCommodity = new IndentCommodity();
        indentCommodity.imgurl = commodity.imgurl;
        indentCommodity.commodityId = commodity.id;
        indentCommodity.commodityName = commodity.name;
        indentCommodity.price = commodity.price;
        indentCommodity.originalPrice = commodity.originalPrice;
        indentCommodity.count = commodity.count;
        indentCommodity.specification = commodity.specification;
        indentCommodity.goodscount = commodity.saleCount;
        indentCommodity.orderType = commodity.orderType;

        indentCommodity.salePrice = commodity.salePrice;
        indentCommodity.saleCount = commodity.saleCount;
        indentCommodity.saleStartTime = commodity.saleStartTime;
        indentCommodity.saleEndTime = commodity.saleEndTime;
        indentCommodity.buyCount = commodity.buyCount;

        indentCommodity.id = commodity.id;
        indentCommodity.goods_type = commodity.goods_type;
        indentCommodity.freight = commodity.freight;
        return indentCommodity;
    }

    public void delByShopId(int shopId) {
        try {
            File file = BaseApp.scFile;
            @SuppressWarnings("unchecked")
            List<Commodity> commodityList = (List<Commodity>) FileUtil.getObject(file.getAbsolutePath());

            // Matches are collected first and removed afterwards, so the list is never changed
            // while the for-each loop is iterating over it.
            List<Commodity> removeList = new ArrayList<>();
            for (Commodity in : commodityList) {
                if (in.shopId == shopId) {
                    removeList.add(in);
                }
            }
            commodityList.removeAll(removeList);
            FileUtil.putObject(file.getAbsolutePath(), commodityList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike compare, this compares the whole specification string exactly, together with shopId
     * and orderType, and removes every line that matches.
     */
    public void delete(int shopId, String specification, int orderType) {
        try {
            File file = BaseApp.scFile;
            @SuppressWarnings("unchecked")
            List<Commodity> commodityList = (List<Commodity>) FileUtil.getObject(file.getAbsolutePath());

            List<Commodity> removeList = new ArrayList<>();
            for (Commodity in : commodityList) {
                if (in.shopId == shopId && in.specification.equals(specification) && in.orderType == orderType) {
                    removeList.add(in);
                }
            }
            commodityList.removeAll(removeList);
            FileUtil.putObject(file.getAbsolutePath(), commodityList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Raises the count of an existing line matched from order data; it returns false when no line
     * matches, a stock check fails or the order type is neither 1 nor 2.
     */
    public boolean addCount(IndentCommodity indentCommodity, int num, double freight, int shopId, String shopName,
            int shopType) {
        File file;
        try {
            file = BaseApp.scFile;

            @SuppressWarnings("unchecked")
            List<Commodity> commodityList = (List<Commodity>) FileUtil.getObject(file.getAbsolutePath());
            if (commodityList == null) {
                commodityList = new ArrayList<>();
            }
            Commodity commodity;
            for (int i = 0; i < commodityList.size(); i++) {
                commodity = commodityList.get(i);
                if (compare(commodity, toCommodity(indentCommodity, freight, shopId, shopName, shopType))) {
                    int f = compare2(commodityList,
                            toCommodity(indentCommodity, freight, shopId, shopName, shopType));
                    switch (indentCommodity.orderType) {
                        case 1:
                            // The stock check counts both lines of the commodity. For example, a
                            // type 1 line of 2, a type 2 line of 1, an increase of 2 and a stock
                            // of 4 give 5 > 4, so the call is rejected.
                            if (commodity.count + num + f > commodity.goodsCount) {
                                Toast.makeText(BaseApp.application, "库存不足！", Toast.LENGTH_SHORT).show();
                                return false;
                            }
                            break;
                        case 2:
                            if (commodity.count + num + f > commodity.goodsCount) {
                                Toast.makeText(BaseApp.application, "库存不足！", Toast.LENGTH_SHORT).show();
                                return false;
                            }
                            // Past the type 2 limit, the increase goes through addCommodity2Cart
                            // as type 1; that call reloads the file, so this loaded list is never
                            // saved.
                            if (commodity.count + num > commodity.buyCount
                                    || commodity.count + num > commodity.saleCount) {
                                return addCommodity2Cart(commodity, num, 1);
                            } else {
                                break;
                            }
                        default:
                            // For other order types, the loop moves on to the next line without
                            // saving.
                            continue;
                    }

                    commodity.count += num;
                    return FileUtil.putObject(file.getAbsolutePath(), commodityList);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Subtracts from the first matching line and removes the line only when its count reaches
     * exactly 0; it returns false when nothing matches.
     */
    public boolean delCount(Commodity commodityA, int num) {
        try {
            File file = BaseApp.scFile;
            @SuppressWarnings("unchecked")
            List<Commodity> commodityList = (List<Commodity>) FileUtil.getObject(file.getAbsolutePath());
            Commodity commodity;
            for (int i = 0; i < commodityList.size(); i++) {
                commodity = commodityList.get(i);
                if (compare(commodity, commodityA)) {
                    commodity.count -= num;
                    if (commodity.count == 0) {
                        commodityList.remove(commodity);
                    }
                    return FileUtil.putObject(file.getAbsolutePath(), commodityList);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same decrement as above, with the match probe built from order data.
     */
    public boolean delCount(IndentCommodity indentCommodity, int num, double freight, int shopId, String shopName,
            int shopType) {
        try {
            File file = BaseApp.scFile;
            @SuppressWarnings("unchecked")
            List<Commodity> commodityList = (List<Commodity>) FileUtil.getObject(file.getAbsolutePath());
            Commodity commodity;

            for (int i = 0; i < commodityList.size(); i++) {
                commodity = commodityList.get(i);
                if (compare(commodity, toCommodity(indentCommodity, freight, shopId, shopName, shopType))) {
                    commodity.count -= num;
                    if (commodity.count == 0) {
                        commodityList.remove(commodity);
                    }
                    return FileUtil.putObject(file.getAbsolutePath(), commodityList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses commodityId as the id; freight and the shop fields come from the parameters rather than
     * from the order item.
     */
    private Commodity toCommodity(IndentCommodity indentCommodity, double freight, int shopId, String shopName,
            int shopType) {
        Commodity commodity = new Commodity();
        commodity.id = indentCommodity.commodityId;
        commodity.specification = indentCommodity.specification;
        commodity.orderType = indentCommodity.orderType;
        commodity.imgurl = indentCommodity.imgurl;
        commodity.price = indentCommodity.price;
        commodity.originalPrice = indentCommodity.originalPrice;
        commodity.count = indentCommodity.count;
        commodity.goodsCount = indentCommodity.goodscount;

        commodity.salePrice = indentCommodity.salePrice;
        commodity.saleCount = indentCommodity.saleCount;
        commodity.saleStartTime = indentCommodity.saleStartTime;
        commodity.saleEndTime = indentCommodity.saleEndTime;
        commodity.buyCount = indentCommodity.buyCount;

        commodity.goods_type = indentCommodity.goods_type;
        commodity.freight = freight;

        commodity.shopId = shopId;
        commodity.shopName = shopName;
        commodity.shopType = shopType;
        return commodity;
    }
}
