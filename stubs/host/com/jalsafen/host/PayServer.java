package com.jalsafen.host;

import com.google.gson.Gson;
import com.jalsafen.plugin.myutils.AppUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the payment server (it can't be had here): a small HTTP server on 127.0.0.1 that
 * answers /api/order/add2, /api/order/query and /api/order/query_third from what it is sent,
 * keeping its orders in memory. It knows the merchants it is started with (appid to secret),
 * checks each request's sign by AppUtils.signParams, and binds an appid to the first device_id
 * it sees. A QR order's order_data is the URL that the customer's phone opens to pay it
 * (/pay/ORDER_NO, served here too); opening it marks the order paid.
 */
public class PayServer {

    private static final String[] ADD_FIELDS = {"appid", "timestamp", "pay_type", "scan_code", "no_discount",
            "_params_", "version", "subject", "money", "third_no", "goods_tag", "device_id", "productType"};
    private static final String[] QUERY_FIELDS = {"appid", "order_no", "timestamp", "device_id"};
    private static final String[] QUERY_THIRD_FIELDS = {"appid", "third_no", "timestamp", "device_id"};
    private static final Map<String, String> CHANNELS = Map.of("1", "微信支付", "3", "支付宝支付",
            "11", "大众闪惠支付", "13", "京东钱包支付", "15", "QQ钱包支付", "33", "银联二维码支付");

    private final Map<String, String> merchants;
    private final Map<String, String> devices = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, Order> byThirdNo = new HashMap<>();
    private final Map<String, Integer> calls = new HashMap<>();
    private final HttpServer server;
    private final Gson gson = new Gson();
    private int next;

    static class Order {
        String orderNo, thirdNo, amount, sceneName, buyer, tradeNo, tradeDate;
        boolean paid;
    }

    public PayServer(Map<String, String> merchants) throws IOException {
        this.merchants = merchants;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/order/add2", exchange -> answer(exchange, add(form(exchange, ADD_FIELDS))));
        server.createContext("/api/order/query", exchange -> answer(exchange, query(form(exchange, QUERY_FIELDS))));
        server.createContext("/api/order/query_third", exchange -> answer(exchange, queryThird(form(exchange, QUERY_THIRD_FIELDS))));
        server.createContext("/pay/", exchange -> answer(exchange, pay(exchange.getRequestURI().getPath().substring(5))));
        server.start();
    }

    /** The address to give PayOrderClient.serverUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** How many requests have come to this path. */
    public synchronized int calls(String path) {
        return calls.getOrDefault(path, 0);
    }

    public void stop() {
        server.stop(0);
    }

    /** The request's form fields, each of the endpoint's signed fields present (null when not sent). */
    private Map<String, Object> form(HttpExchange exchange, String[] fields) throws IOException {
        synchronized (this) {
            calls.merge(exchange.getRequestURI().getPath(), 1, Integer::sum);
        }
        Map<String, Object> form = new HashMap<>();
        for (String field : fields) {
            form.put(field, null);
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private synchronized Map<String, Object> check(Map<String, Object> form) {
        String appid = (String) form.get("appid");
        String secret = appid == null ? null : merchants.get(appid);
        if (secret == null) {
            return reply("40001", "商户不存在");
        }
        Object sign = form.remove("sign");
        if (!AppUtils.signParams(secret, form).equals(sign)) {
            return reply("40002", "签名错误");
        }
        String device = String.valueOf(form.get("device_id"));
        devices.putIfAbsent(appid, device);
        if (!devices.get(appid).equals(device)) {
            return reply("3", "收银员已在其它设备登录");
        }
        return null;
    }

    private synchronized Map<String, Object> add(Map<String, Object> form) {
        Map<String, Object> failed = check(form);
        if (failed != null) {
            return failed;
        }
        String money = (String) form.get("money");
        if (money == null || !money.matches("0*[1-9][0-9]*")) {
            return reply("40003", "金额错误");
        }
        Order order = new Order();
        order.orderNo = "JS" + System.currentTimeMillis() + (++next);
        order.thirdNo = (String) form.get("third_no");
        order.amount = new BigDecimal(money).movePointLeft(2).toPlainString();
        order.tradeNo = "T" + order.orderNo;
        String code = (String) form.get("scan_code");
        Map<String, Object> reply;
        if (code != null && !code.isEmpty()) {
            if (!code.matches("[0-9]{16,}")) {
                return reply("40004", "付款码无效");
            }
            int prefix = Integer.parseInt(code.substring(0, 2));
            order.sceneName = prefix >= 10 && prefix <= 15 ? "微信支付" : prefix >= 25 && prefix <= 30 ? "支付宝支付" : "刷卡支付";
            order.buyer = code.substring(0, 4) + "****" + code.substring(code.length() - 4);
            markPaid(order);
            reply = reply("1000", "支付成功");
            reply.put("data", tradeData(order, "trade_date"));
        } else {
            order.sceneName = CHANNELS.get(form.get("pay_type"));
            if (order.sceneName == null) {
                return reply("40005", "不支持的支付方式");
            }
            reply = reply("0", "下单成功");
            reply.put("pay_name", order.sceneName);
            reply.put("order_data", url() + "/pay/" + order.orderNo);
        }
        orders.put(order.orderNo, order);
        byThirdNo.put(order.thirdNo, order);
        reply.put("order_no", order.orderNo);
        return reply;
    }

    private synchronized Map<String, Object> query(Map<String, Object> form) {
        Map<String, Object> failed = check(form);
        return failed != null ? failed : state(orders.get(form.get("order_no")), "trade_date");
    }

    private synchronized Map<String, Object> queryThird(Map<String, Object> form) {
        Map<String, Object> failed = check(form);
        if (failed != null) {
            return failed;
        }
        Map<String, Object> reply = state(byThirdNo.get(form.get("third_no")), "payment_time");
        if (reply.get("data") != null) {
            ((Map<String, Object>) reply.get("data")).put("sn", form.get("third_no"));
        }
        return reply;
    }

    private Map<String, Object> state(Order order, String timeField) {
        if (order == null) {
            return reply("40006", "订单不存在");
        }
        if (!order.paid) {
            return reply("1013", "支付中");
        }
        Map<String, Object> reply = reply("0", "支付成功");
        reply.put("data", tradeData(order, timeField));
        return reply;
    }

    /** The customer's phone opens order_data and pays. */
    private synchronized Map<String, Object> pay(String orderNo) {
        Order order = orders.get(orderNo);
        if (order == null) {
            return reply("40006", "订单不存在");
        }
        order.buyer = "user****" + orderNo.substring(orderNo.length() - 4);
        markPaid(order);
        return reply("0", "支付成功");
    }

    private void markPaid(Order order) {
        order.paid = true;
        order.tradeDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private Map<String, Object> tradeData(Order order, String timeField) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("trade_no", order.tradeNo);
        data.put("amount", order.amount);
        data.put("scene_name", order.sceneName);
        data.put("buyer_logon_id", order.buyer);
        data.put(timeField, order.tradeDate);
        return data;
    }

    private static Map<String, Object> reply(String code, String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("msg", msg);
        return reply;
    }

    private void answer(HttpExchange exchange, Map<String, Object> reply) throws IOException {
        byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
