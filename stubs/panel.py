#!/usr/bin/env python3
"""Stand-in for the user's IPTV provider: an Xtream Codes panel, on 127.0.0.1.

Serves what the app asks of a panel, computed from a catalogue data file (default
panel_catalogue.json beside this file, re-read on every request so it can be edited live):
  /player_api.php              login (user_info; wrong password, disabled, banned, expired refused
                               the way a panel refuses: auth 0 with the account's status)
                               and the actions get_{live,vod,series}_categories,
                               get_live_streams / get_vod_streams / get_series (with or without
                               category_id), get_series_info, get_vod_info, get_short_epg and
                               get_simple_data_table (base64 titles, programmes around now)
  /get.php, /playlist.m3u      the same catalogue as an M3U playlist (the second a plain link)
  /live/ /movie/ /series/ /timeshift/   short media clips (panel_clip.ts / panel_clip.mp4)
  /img/<name>.png              a one-colour placeholder poster
  POST /admin/add?kind=movies|series|channels   appends the JSON body to the catalogue file
Usage: python3 stubs/panel.py --port N [--data FILE]; prints "LISTENING <port>" first.
"""
import argparse, base64, json, os, struct, threading, time, zlib
from datetime import datetime, timezone
from stubhttp import JsonHandler, serve
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
SLOT = 1800  # programme length, seconds
DAY = 86400
lock = threading.Lock()
args = None


def load():
    with lock, open(args.data, encoding="utf-8") as f:
        return json.load(f)


def b64(s):
    return base64.b64encode(s.encode("utf-8")).decode("ascii")


def stamp(t):
    return datetime.fromtimestamp(t, timezone.utc).strftime("%Y-%m-%d %H:%M:%S")


def png(seed):
    """A 60x90 one-colour PNG, its colour taken from the name."""
    h = zlib.crc32(seed.encode())
    rgb = bytes([64 + h % 160, 64 + (h >> 8) % 160, 64 + (h >> 16) % 160])
    raw = b"".join(b"\x00" + rgb * 60 for _ in range(90))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 60, 90, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def account(cat, user, password):
    """(user entry, refusal dict or None)."""
    u = next((u for u in cat["users"] if u["username"] == user), None)
    if u is None or u["password"] != password:
        return None, {"auth": 0}
    exp = int(time.time()) + int(u.get("expires_in_days", 365)) * DAY
    status = u.get("status", "Active")
    if status == "Active" and exp < time.time():
        status = "Expired"
    if status != "Active":
        return u, {"auth": 0, "status": status, "exp_date": str(exp), "message": u.get("message", "")}
    return u, None


def user_info(u):
    now = int(time.time())
    return {"username": u["username"], "password": u["password"], "message": "", "auth": 1,
            "status": "Active", "exp_date": str(now + int(u.get("expires_in_days", 365)) * DAY),
            "is_trial": str(u.get("is_trial", 0)), "active_cons": "0",
            "created_at": str(now - 400 * DAY), "max_connections": str(u.get("max_connections", 1)),
            "allowed_output_formats": ["m3u8", "ts"]}


def categories(rows):
    return [{"category_id": c["id"], "category_name": c["name"], "parent_id": 0} for c in rows]


def programmes(ch, now, first, count):
    base = (now // SLOT) * SLOT
    out = []
    for k in range(first, first + count):
        start = base + k * SLOT
        idx = start // SLOT
        title = ch["programmes"][idx % len(ch["programmes"])]
        out.append({"id": str(ch["stream_id"] * 100000 + idx % 100000), "epg_id": ch.get("epg_channel_id", ""),
                    "title": b64(title), "lang": "en", "start": stamp(start), "end": stamp(start + SLOT),
                    "description": b64("%s on %s." % (title, ch["name"])),
                    "channel_id": ch.get("epg_channel_id", ""),
                    "start_timestamp": str(start), "stop_timestamp": str(start + SLOT),
                    "now_playing": 1 if start <= now < start + SLOT else 0,
                    "has_archive": 1 if ch.get("tv_archive") and start + SLOT <= now else 0})
    return out


def img(base, name):
    return "%s/img/%s.png" % (base, "".join(c if c.isalnum() else "_" for c in name))


def api(cat, q, base):
    user, password = q.get("username", ""), q.get("password", "")
    u, refusal = account(cat, user, password)
    action = q.get("action")
    if refusal is not None:
        return {"user_info": refusal}
    if not action:
        return {"user_info": user_info(u), "server_info": {
            "url": base.split("://")[1].split(":")[0], "port": base.rsplit(":", 1)[1], "server_protocol": "http",
            "timezone": cat["server"]["timezone"], "timestamp_now": int(time.time()),
            "time_now": stamp(int(time.time()))}}
    now = int(time.time())
    cid = q.get("category_id")
    if action == "get_live_categories":
        return categories(cat["live_categories"])
    if action == "get_vod_categories":
        return categories(cat["vod_categories"])
    if action == "get_series_categories":
        return categories(cat["series_categories"])
    if action == "get_live_streams":
        return [{"num": c["num"], "name": c["name"], "stream_type": "live", "stream_id": c["stream_id"],
                 "stream_icon": img(base, c["name"]), "epg_channel_id": c.get("epg_channel_id"),
                 "added": str(now - 100 * DAY), "is_adult": "0", "category_id": c["category_id"],
                 "tv_archive": c.get("tv_archive", 0), "tv_archive_duration": 3 if c.get("tv_archive") else 0}
                for c in cat["channels"] if cid is None or c["category_id"] == cid]
    if action == "get_vod_streams":
        return [{"num": i + 1, "name": m["name"], "stream_type": "movie", "stream_id": m["stream_id"],
                 "stream_icon": img(base, m["name"]), "rating": m.get("rating", ""),
                 "rating_5based": round(float(m.get("rating") or 0) / 2, 1),
                 "added": str(now - int(m.get("added_days_ago", 0)) * DAY), "category_id": m["category_id"],
                 "container_extension": "mp4"}
                for i, m in enumerate(cat["movies"]) if cid is None or m["category_id"] == cid]
    if action == "get_series":
        return [series_row(s, base, now) for s in cat["series"] if cid is None or s["category_id"] == cid]
    if action == "get_series_info":
        s = next((s for s in cat["series"] if str(s["series_id"]) == q.get("series_id")), None)
        if s is None:
            return {"seasons": [], "info": [], "episodes": []}
        episodes = {}
        for season, titles in s["seasons"].items():
            episodes[season] = [{"id": "%d%02d%02d" % (s["series_id"], int(season), n), "episode_num": n,
                                 "title": "%s - S%02dE%02d - %s" % (s["name"], int(season), n, t),
                                 "container_extension": "mp4", "season": int(season),
                                 "info": {"movie_image": img(base, t), "plot": "%s, episode %d." % (s["name"], n),
                                          "duration_secs": 1500, "duration": "00:25:00", "rating": 7}}
                                for n, t in enumerate(titles, 1)]
        return {"seasons": [{"season_number": int(k), "name": "Season %s" % k} for k in s["seasons"]],
                "info": series_row(s, base, now), "episodes": episodes}
    if action == "get_vod_info":
        m = next((m for m in cat["movies"] if str(m["stream_id"]) == q.get("vod_id")), None)
        if m is None:
            return {"info": [], "movie_data": []}
        secs = int(m.get("duration_secs", 0))
        return {"info": {"movie_image": img(base, m["name"]), "plot": m.get("plot", ""), "cast": m.get("cast", ""),
                         "director": m.get("director", ""), "genre": m.get("genre", ""),
                         "releasedate": m.get("releasedate", ""), "duration_secs": secs,
                         "duration": "%02d:%02d:00" % (secs // 3600, secs % 3600 // 60),
                         "youtube_trailer": m.get("youtube_trailer", ""),
                         "backdrop_path": [img(base, m["name"] + " backdrop")], "tmdb_id": str(m["stream_id"] + 9000)},
                "movie_data": {"stream_id": m["stream_id"], "name": m["name"], "category_id": m["category_id"],
                               "container_extension": "mp4"}}
    if action in ("get_short_epg", "get_simple_data_table"):
        ch = next((c for c in cat["channels"] if str(c["stream_id"]) == q.get("stream_id")), None)
        if ch is None or not ch.get("programmes"):
            return {"epg_listings": []}
        if action == "get_short_epg":
            return {"epg_listings": programmes(ch, now, 0, int(q.get("limit") or 4))}
        return {"epg_listings": programmes(ch, now, -6, 18)}
    return []


def series_row(s, base, now):
    return {"num": s["series_id"], "name": s["name"], "series_id": s["series_id"], "cover": img(base, s["name"]),
            "plot": s.get("plot", ""), "cast": s.get("cast", ""), "director": s.get("director", ""),
            "genre": s.get("genre", ""), "releaseDate": s.get("releaseDate", ""),
            "last_modified": str(now - int(s.get("modified_days_ago", 0)) * DAY),
            "rating": s.get("rating", ""), "rating_5based": round(float(s.get("rating") or 0) / 2, 1),
            "backdrop_path": [img(base, s["name"] + " backdrop")], "youtube_trailer": "",
            "category_id": s["category_id"]}


def playlist(cat, q, base):
    user, password = q.get("username", ""), q.get("password", "")
    lines = ["#EXTM3U"]
    names = lambda rows: {c["id"]: c["name"] for c in rows}
    live, vod, ser = names(cat["live_categories"]), names(cat["vod_categories"]), names(cat["series_categories"])
    ext = "m3u8" if q.get("output") in ("m3u8", "hls") else "ts"
    for c in cat["channels"]:
        lines += ['#EXTINF:-1 tvg-id="%s" tvg-name="%s" tvg-logo="%s" group-title="%s",%s' % (
            c.get("epg_channel_id", ""), c["name"], img(base, c["name"]), live.get(c["category_id"], ""), c["name"]),
            "%s/live/%s/%s/%d.%s" % (base, user, password, c["stream_id"], ext)]
    for m in cat["movies"]:
        lines += ['#EXTINF:-1 tvg-name="%s" tvg-logo="%s" group-title="%s",%s' % (
            m["name"], img(base, m["name"]), vod.get(m["category_id"], ""), m["name"]),
            "%s/movie/%s/%s/%d.mp4" % (base, user, password, m["stream_id"])]
    for s in cat["series"]:
        for season, titles in s["seasons"].items():
            for n, t in enumerate(titles, 1):
                name = "%s S%02d E%02d" % (s["name"], int(season), n)
                lines += ['#EXTINF:-1 tvg-name="%s" tvg-logo="%s" group-title="%s",%s' % (
                    name, img(base, s["name"]), ser.get(s["category_id"], ""), name),
                    "%s/series/%s/%s/%d%02d%02d.mp4" % (base, user, password, s["series_id"], int(season), n)]
    return "\n".join(lines) + "\n"


class Handler(JsonHandler):
    protocol_version = "HTTP/1.1"

    def send(self, code, body, ctype):
        if isinstance(body, str):
            body = body.encode("utf-8")
        start, end, total = 0, len(body), len(body)
        rng = self.headers.get("Range", "")
        if code == 200 and rng.startswith("bytes=") and ctype.startswith("video/"):
            a, _, b = rng[6:].split(",")[0].partition("-")
            start = int(a) if a else max(0, total - int(b))
            end = min(total, int(b) + 1) if a and b else total
            code = 206
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Accept-Ranges", "bytes")
        if code == 206:
            self.send_header("Content-Range", "bytes %d-%d/%d" % (start, end - 1, total))
        self.send_header("Content-Length", str(end - start))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body[start:end])

    def do_HEAD(self):
        self.do_GET()

    def do_GET(self):
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        base = "http://%s" % self.headers.get("Host", "127.0.0.1:%d" % self.server.server_port)
        cat = load()
        path = url.path
        if path == "/player_api.php":
            return self.send(200, json.dumps(api(cat, q, base)), "application/json")
        if path in ("/get.php", "/playlist.m3u"):
            if account(cat, q.get("username", ""), q.get("password", ""))[1] is not None:
                return self.send(403, "", "text/plain")
            return self.send(200, playlist(cat, q, base), "audio/x-mpegurl")
        if path.startswith("/img/") and path.endswith(".png"):
            return self.send(200, png(path[5:-4]), "image/png")
        parts = path.strip("/").split("/")
        if parts[0] in ("live", "movie", "series", "timeshift") and len(parts) >= 4:
            if account(cat, parts[1], parts[2])[1] is not None:
                return self.send(403, "", "text/plain")
            stem, _, ext = parts[-1].rpartition(".")
            if ext == "m3u8":
                body = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:3\n#EXT-X-MEDIA-SEQUENCE:0\n" \
                       "#EXTINF:3.0,\n%s/%s/%s/%s/%s.ts\n#EXT-X-ENDLIST\n" % (base, parts[0], parts[1], parts[2], stem)
                return self.send(200, body, "application/vnd.apple.mpegurl")
            clip = "panel_clip.ts" if ext == "ts" else "panel_clip.mp4"
            with open(os.path.join(HERE, clip), "rb") as f:
                return self.send(200, f.read(), "video/mp2t" if ext == "ts" else "video/mp4")
        self.send(404, "not found", "text/plain")

    def do_POST(self):
        url = urlparse(self.path)
        kind = parse_qs(url.query).get("kind", [""])[0]
        item = self._read_json()
        if url.path != "/admin/add" or kind not in ("movies", "series", "channels"):
            return self.send(404, "not found", "text/plain")
        with lock:
            with open(args.data, encoding="utf-8") as f:
                cat = json.load(f)
            cat[kind].append(item)
            with open(args.data, "w", encoding="utf-8") as f:
                json.dump(cat, f, indent=1)
        self.send(200, json.dumps({"ok": True}), "application/json")


def main():
    global args
    p = argparse.ArgumentParser()
    p.add_argument("--port", type=int, default=0)
    p.add_argument("--data", default=os.path.join(HERE, "panel_catalogue.json"))
    args = p.parse_args()
    serve(Handler, args.port)


if __name__ == "__main__":
    main()
