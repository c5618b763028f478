#!/usr/bin/env python3
"""Stand-in for the app's three workers, all on one address (each request names its action):
- the playlists worker (data/PlaylistsClient.kt): device registration and upload codes, and the
  playlists kept for each device: deviceRegister, uploadCodeClaim, rekeyDevice, playlists,
  playlistOpen, playlistAddPublic, uploadCodeRotate, playlistRemovePinned, playlistCopyPublic;
- the account sync worker (data/SyncClient.kt): syncPut keeps each device's data per source,
  syncGet returns the newest data any device of that source put;
- the favourites share worker (data/FavShareClient.kt): favShareCreate keeps the names under a new
  code, favShareGet returns them.
State lives in memory (and in --data FILE when given). Start: python3 stubs/workers.py --port N
(0 = any free port); prints "LISTENING <port>" first. The app finds it through the settings
streameow.playlists / streameow.sync / streameow.favshare (http://127.0.0.1:<port>/).
playlistAddPublic also takes an optional "pin" (the app never sends one) so a locked playlist can
be set up."""
import argparse, json, os, random, re, threading, time
from stubhttp import JsonHandler, serve

ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
LOCK = threading.Lock()
STATE = {"devices": {}, "sync": {}, "shares": {}}   # devices: id -> {code, playlists: [..]}
DATA_FILE = None


def new_code(n=8):
    return "".join(random.choice(ALPHABET) for _ in range(n))


def short_id(device_id):
    clean = "".join(c for c in device_id if c.isascii() and c.isalnum())
    return clean[-6:] if len(clean) >= 6 else ""


def find_device(did):
    devs = STATE["devices"]
    if did in devs:
        return did
    if re.fullmatch(r"[A-Za-z0-9]{6}", did or ""):
        hits = [d for d in devs if short_id(d).upper() == did.upper()]
        if len(hits) == 1:
            return hits[0]
    return None


def authed(did, code):
    d = STATE["devices"].get(did)
    return d is not None and code and d["code"] == code


def public(p):
    return {"id": p["id"], "name": p["name"], "locked": bool(p.get("pin"))}


def playlists_action(a, r):
    devs = STATE["devices"]
    did = r.get("deviceId", "")
    if a == "deviceRegister":
        code = r.get("uploadCode", "")
        d = devs.get(did)
        if d is None:
            devs[did] = {"code": code, "playlists": []}
            return {"ok": True, "registered": True}
        return {"ok": True, "registered": d["code"] == code}
    if a == "uploadCodeClaim":
        if not did:
            return {"ok": False}
        d = devs.setdefault(did, {"code": new_code(), "playlists": []})
        return {"ok": True, "uploadCode": d["code"]}
    if a == "rekeyDevice":
        old = r.get("oldDeviceId", "")
        if not authed(old, r.get("uploadCode")) or did in devs:
            return {"ok": False, "status": "refused"}
        devs[did] = devs.pop(old)
        return {"ok": True, "migrated": True, "uploadCode": devs[did]["code"]}
    if a == "uploadCodeRotate":
        if not authed(did, r.get("uploadCode")):
            return {"ok": False, "message": "The upload code doesn't match this device."}
        devs[did]["code"] = r.get("newUploadCode", "")
        return {"ok": True}
    if a == "playlistCopyPublic":
        src = r.get("sourceDeviceId", "")
        dst = find_device(r.get("targetDeviceId", ""))
        if not authed(src, r.get("sourceUploadCode")):
            return {"ok": False, "message": "Source device not authorised."}
        if dst is None or not authed(dst, r.get("targetUploadCode")):
            return {"ok": False, "message": "Unknown target device or wrong upload code."}
        p = next((p for p in devs[src]["playlists"] if p["id"] == r.get("playlistId")), None)
        if p is None:
            return {"ok": False, "message": "No such playlist."}
        devs[dst]["playlists"].append(dict(p, id=new_code(10)))
        return {"ok": True}
    if not authed(did, r.get("uploadCode")):
        return {"ok": False, "message": "Unknown device or wrong upload code.", "playlists": []}
    pls = devs[did]["playlists"]
    if a == "playlists":
        return {"ok": True, "playlists": [public(p) for p in pls]}
    if a == "playlistAddPublic":
        if not r.get("url"):
            return {"ok": False, "message": "A playlist needs a URL."}
        p = {"id": new_code(10), "name": r.get("name") or r["url"], "url": r["url"],
             "pin": r.get("pin") or "", "epgUrl": r.get("epgUrl", ""),
             "hiddenLiveCategories": r.get("hiddenLiveCategories", [])}
        pls.append(p)
        return {"ok": True, "id": p["id"]}
    p = next((p for p in pls if p["id"] == r.get("id")), None)
    if p is None:
        return {"ok": False, "message": "No such playlist."}
    if p.get("pin") and r.get("pin") != p["pin"]:
        msg = "Wrong PIN." if r.get("pin") else "This playlist is locked."
        return {"ok": False, "locked": True, "message": msg}
    if a == "playlistOpen":
        return {"ok": True, "name": p["name"], "url": p["url"], "locked": bool(p.get("pin")),
                "epgUrl": p.get("epgUrl", ""), "hiddenLiveCategories": p.get("hiddenLiveCategories", [])}
    if a == "playlistRemovePinned":
        pls.remove(p)
        return {"ok": True}
    return None


def sync_action(a, r):
    did, source = r.get("deviceId", ""), r.get("sourceCanon") or r.get("source", "")
    if not did or not source:
        return {"ok": False, "message": "deviceId and source are required."}
    d = STATE["devices"].get(did)
    if d is not None and d["code"] != r.get("uploadCode"):
        return {"ok": False, "message": "Wrong upload code."}
    per_source = STATE["sync"].setdefault(source, {})
    if a == "syncPut":
        per_source[did] = {"data": r.get("data") or {}, "at": time.time()}
        return {"ok": True}
    if not per_source:
        return {"ok": True}
    newest = max(per_source.values(), key=lambda e: ((e["data"].get("updatedAt") or 0), e["at"]))
    return {"ok": True, "data": newest["data"]}


def share_action(a, r):
    shares = STATE["shares"]
    if a == "favShareCreate":
        names = r.get("names") or {}
        count = sum(len(names.get(k) or []) for k in ("live", "movies", "series"))
        if not r.get("deviceId") or count == 0:
            return {"ok": False, "message": "Nothing to share."}
        code = new_code(6)
        while code in shares:
            code = new_code(6)
        shares[code] = names
        return {"ok": True, "code": code, "count": count}
    names = shares.get((r.get("code") or "").strip().upper())
    if names is None:
        return {"ok": False, "message": "Unknown code."}
    return {"ok": True, "names": names}


def handle(r):
    a = r.get("action", "")
    with LOCK:
        if a in ("syncGet", "syncPut"):
            out = sync_action(a, r)
        elif a in ("favShareCreate", "favShareGet"):
            out = share_action(a, r)
        else:
            out = playlists_action(a, r)
        if out is not None and DATA_FILE:
            with open(DATA_FILE, "w") as f:
                json.dump(STATE, f)
    return out if out is not None else {"ok": False, "message": "Unknown action."}


class Handler(JsonHandler):
    def do_POST(self):
        try:
            out, status = handle(self._read_json()), 200
        except ValueError:
            out, status = {"ok": False, "message": "Bad JSON."}, 400
        self._send(status, out)


def main():
    global DATA_FILE
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=0)
    ap.add_argument("--data")
    args = ap.parse_args()
    DATA_FILE = args.data
    if DATA_FILE and os.path.exists(DATA_FILE):
        with open(DATA_FILE) as f:
            STATE.update(json.load(f))
    serve(Handler, args.port)


if __name__ == "__main__":
    main()
