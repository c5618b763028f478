#!/usr/bin/env python3
"""Replacement for the operator's access gate (ACCESS_URL).

Reads `enabled`, the allowed users, the servers and the PIN from a JSON data file
(default: stubs/access.json beside this file), read again on every request.

    GET  /  -> {"enabled", "allowedUsers", "servers"}        (the PIN is never sent out)
    POST /  {"pin", "username"} -> {"pinOk", "userOk", "enabled"}
            pinOk: the gate is off, or the posted PIN is the file's (an empty PIN never is)
            userOk: the posted user name is on the allow-list

    python3 stubs/access.py --port 0 [--data stubs/access.json]

Point the app at it with -Dstreameow.access=http://127.0.0.1:PORT/
"""
import argparse
import json
import os

from stubhttp import JsonHandler, serve

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "access.json")


def load():
    with open(DATA, encoding="utf-8") as f:
        return json.load(f)


class Handler(JsonHandler):
    def do_GET(self):
        gate = load()
        self._send(200, {
            "enabled": bool(gate.get("enabled")),
            "allowedUsers": gate.get("allowedUsers", []),
            "servers": gate.get("servers", []),
        })

    def do_POST(self):
        try:
            req = self._read_json()
        except ValueError:
            return self._send(400, {"error": "bad json"})
        gate = load()
        enabled = bool(gate.get("enabled"))
        pin = str(req.get("pin", ""))
        right = str(gate.get("pin", ""))
        self._send(200, {
            "pinOk": not enabled or (pin != "" and pin == right),
            "userOk": str(req.get("username", "")) in gate.get("allowedUsers", []),
            "enabled": enabled,
        })


def main():
    global DATA
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=0)
    ap.add_argument("--data", default=DATA)
    args = ap.parse_args()
    DATA = args.data
    serve(Handler, args.port)


if __name__ == "__main__":
    main()
