/*
 * Turns a paged-list JSON reply into a plain holder of the current page, the total page count, the
 * item total, the page size, a sum and the raw list text. Callers pass the data part of a reply to
 * PraseJSONObject and read the values back through the getters. The list is kept as unparsed JSON
 * text, so each caller can turn it into its own item type.
 */
package com.tencent.qcloud.tim.uikit.component;

import org.json.JSONException;
import org.json.JSONObject;

public class DragBaseBean {
    private int page, totalPage, total, pageSize;
    private String list;
    private double sum;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public String getList() {
        return list;
    }

    public void setList(String list) {
        this.list = list;
    }

    /**
     * Several key names feed the same field, and the checks run in order, so a later key
     * overwrites an earlier one: {"page":2,"pageNum":3} leaves page 3, and "pages" wins over
     * "totalPage" and "pageTotal". A key that is absent leaves its int field at 0 and the list
     * null.
     */
    public static DragBaseBean PraseJSONObject(String res) {
        DragBaseBean dragBaseBean = new DragBaseBean();

        try {
            JSONObject ob = new JSONObject(res);
            if (ob.has("page")) {
                dragBaseBean.setPage(ob.getInt("page"));
            }
            if (ob.has("pageNum")) {
                dragBaseBean.setPage(ob.getInt("pageNum"));
            }
            if (ob.has("totalPage")) {
                dragBaseBean.setTotalPage(ob.getInt("totalPage"));
            }
            if (ob.has("pageTotal")) {
                dragBaseBean.setTotalPage(ob.getInt("pageTotal"));
            }
            if (ob.has("pageNum")) {
                dragBaseBean.setPage(ob.getInt("pageNum"));
            }
            if (ob.has("pages")) {
                dragBaseBean.setTotalPage(ob.getInt("pages"));
            }
            // Only the first of these list keys that is present is used; getString returns the
            // array's JSON text for later deserialization.
            if (ob.has("resultList")) {//列表
                dragBaseBean.setList(ob.getString("resultList"));
            } else if (ob.has("results")) {//列表
                dragBaseBean.setList(ob.getString("results"));
            } else if (ob.has("goodsList")) {//列表
                dragBaseBean.setList(ob.getString("goodsList"));
            } else if (ob.has("list")) {//列表
                dragBaseBean.setList(ob.getString("list"));
            } else if (ob.has("rows")) {//列表
                dragBaseBean.setList(ob.getString("rows"));
            }
            if (ob.has("total")) {
                dragBaseBean.setTotal(ob.getInt("total"));
            }
            // When both keys are present, "count" overwrites "total".
            if (ob.has("count")) {
                dragBaseBean.setTotal(ob.getInt("count"));
            }
            if (ob.has("pageSize")) {
                dragBaseBean.setPageSize(ob.getInt("pageSize"));
            }
            if (ob.has("sum")) {
                dragBaseBean.setSum(ob.getDouble("sum"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dragBaseBean = null;
        }

        return dragBaseBean;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public double getSum() {
        return sum;
    }

    public void setSum(double sum) {
        this.sum = sum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
