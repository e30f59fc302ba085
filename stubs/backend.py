#!/usr/bin/env python3
"""Stand-in for the app's own backend, which can't be had here.

It answers the four addresses the app posts to (R.string.url, citykind, bay, faturalocation)
from a JSON data file, in the shapes the app's screens read. The file is read on every request
and written back when an order or a rating changes it, so a tester moves an order along by
editing its status, driver and the driver's position in the file.

    python3 stubs/backend.py [port (8080)] [data file (stubs/data.json)]
"""
import json
import math
import sys
import time
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs

DATA = sys.argv[2] if len(sys.argv) > 2 else __file__.rsplit("/", 1)[0] + "/data.json"


def load():
    with open(DATA, encoding="utf-8") as f:
        return json.load(f)


def save(data):
    with open(DATA, "w", encoding="utf-8") as f:
        json.dump(data, f, ensure_ascii=False, indent=1)


def store_row(s):
    count = s["rate_count"]
    rate = int(s["rate_sum"] / count + 0.5) if count else 0
    return {"store_id": s["id"], "store_title": s["title"], "resturant_rate": str(rate),
            "openclose": s["open"], "store_image": s["image"]}


def listing(key, rows):
    # Every list call answers "0" when nothing matches.
    return json.dumps({key: rows}, ensure_ascii=False) if rows else "0"


def store(data, store_id):
    return next((s for s in data["stores"] if s["id"] == store_id), None)


def url(data, p):
    task, stores = p.get("task"), data["stores"]
    if task == "1":
        return listing("mall_store", [store_row(s) for s in stores
                                      if s["city"] == p.get("city") and s["kind"] == p.get("kind")])
    if task == "2":
        return listing("mall_store", [store_row(s) for s in stores
                                      if s["city"] == p.get("city") and p.get("word", "") in s["title"]])
    if task == "3":
        items = data["menus"].get(p.get("store_id"), [])
        cats = []
        for item in items:
            if item["cat"] not in cats:
                cats.append(item["cat"])
        items = sorted(items, key=lambda item: cats.index(item["cat"]))
        return listing("mall_store", [{"mall_store_id": i["id"], "mall_store_title": i["title"],
                                       "mall_store_price": str(i["price"]), "mall_store_image": i["image"],
                                       "cat": i["cat"]} for i in items])
    if task == "4":
        ids = p.get("favoriteList", "").split(",")
        return listing("mall_store", [store_row(s) for s in stores if s["id"] in ids])
    if task == "5":
        s = store(data, p.get("store_id"))
        if s is None:
            return "0"
        s["rate_sum"] += int(p.get("rate", "0"))
        s["rate_count"] += int(p.get("count", "0"))
        save(data)
        return "1"
    if task == "6":
        rows = []
        for o in data["offers"]:
            s = store(data, o["store_id"])
            item = next((i for i in data["menus"].get(o["store_id"], []) if i["id"] == o["mall_store_id"]), None)
            if s and item and s["city"] == p.get("city"):
                rows.append({"store_id": s["id"], "store_title": s["title"], "mall_store_id": item["id"],
                             "mall_store_title": item["title"], "mall_store_price": str(o["price"]),
                             "mall_store_image": item["image"], "mall_store_body": o["body"]})
        return listing("mall_store", rows)
    return "0"


def citykind(data, p):
    if p.get("task") == "1":
        return listing("city", data["cities"])
    if p.get("task") == "2":
        kinds = {s["kind"] for s in data["stores"] if s["city"] == p.get("city")}
        return listing("kind", [k for k in data["kinds"] if k["kind_id"] in kinds])
    return "0"


def bay(data, p):
    parts = p.get("user_id", "").split("bami")
    if len(parts) != 16 or store(data, parts[6]) is None:
        return "0"
    (name, phone, state, street, latlng, when, store_id, ids, titles, prices, qtys, subs,
     subtotal, option, count, token) = parts
    items = [{"id": i, "title": t, "price": pr, "qty": q, "subtotal": st} for i, t, pr, q, st in
             zip(*(column.split("belsavo") for column in (ids, titles, prices, qtys, subs)))]
    fatura_id = str(max([int(o["fatura_id"]) for o in data["orders"]] + [0]) + 1)
    data["orders"].append({"fatura_id": fatura_id, "status": "0", "driver_id": "", "store_id": store_id,
                           "user_name": name, "user_phone": phone, "state": state, "street": street,
                           "latlng": latlng, "time": when, "items": items, "subtotal": subtotal,
                           "option": option, "count": count, "token": token,
                           "date": time.strftime("%Y-%m-%d %H:%M")})
    save(data)
    return fatura_id


def point(latlng):
    lat, lng = latlng.split("_")
    return float(lat), float(lng)


def faturalocation(data, p):
    if p.get("task") == "2":
        driver = next((d for d in data["drivers"] if d["id"] == p.get("driver_id")), None)
        return driver["latlng"] if driver else "0"
    order = next((o for o in data["orders"] if o["fatura_id"] == p.get("fatura_id")), None)
    if order is None:
        return "0"
    if not order["driver_id"]:
        return order["status"]
    s = store(data, order["store_id"])
    (lat1, lng1), (lat2, lng2) = point(s["latlng"]), point(order["latlng"])
    route = "b".join("%.6f_%.6f" % (lng1 + (lng2 - lng1) * k / 4, lat1 + (lat2 - lat1) * k / 4) for k in range(5))
    # haversine distance in km; the time assumes 30 km/h
    a = (math.sin(math.radians(lat2 - lat1) / 2) ** 2 + math.cos(math.radians(lat1)) * math.cos(math.radians(lat2))
         * math.sin(math.radians(lng2 - lng1) / 2) ** 2)
    km = 6371 * 2 * math.asin(math.sqrt(a))
    fields = [s["latlng"], s["delivery_price"], order["subtotal"], order["date"], route, order["status"],
              order["driver_id"], "%d دقيقة" % math.ceil(km * 2), "%.1f كم" % km]
    return "onmta".join(fields)


ROUTES = {"/url": url, "/citykind": citykind, "/bay": bay, "/faturalocation": faturalocation}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8")
        params = {k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()}
        route = ROUTES.get(self.path)
        answer = route(load(), params) if route else "0"
        data = answer.encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "text/plain; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        sys.stderr.write("backend: " + fmt % args + "\n")


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    HTTPServer(("localhost", port), Handler).serve_forever()
