#!/usr/bin/env python3
"""Stand-in for the licence server (LICENSE_URL, and the brand config at SITE_URL).

A plain stand-in that always refuses: every `activate` and `validate` call, with a key or
without (the trial), answers status "invalid". It serves no brand config (404). No key,
device or setting passes it.

    python3 stubs/licence.py --port 0 [--min-version 9.0.0]

--min-version makes the refusal also name the oldest version allowed to run (updateRequired),
which drives the app's forced-update screen.
Point the app at it with -Dstreameow.license=http://127.0.0.1:PORT/ and
-Dstreameow.site=http://127.0.0.1:PORT
"""
import argparse

from stubhttp import JsonHandler, serve

MIN_VERSION = ""


class Handler(JsonHandler):
    def do_POST(self):
        try:
            req = self._read_json()
        except ValueError:
            return self._send(400, {"error": "bad json"})
        if req.get("action") not in ("activate", "validate"):
            return self._send(400, {"error": "unknown action"})
        answer = {
            "status": "invalid",
            "reason": "",
            "message": "This device has no licence.",
            "key": "",
        }
        if MIN_VERSION:
            answer.update(minVersion=MIN_VERSION, updateRequired=True)
        self._send(200, answer)

    def do_GET(self):
        # No brand config: every /api/brand/<id> is unknown.
        self._send(404, {"error": "not found"})


def main():
    global MIN_VERSION
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=0)
    ap.add_argument("--min-version", default="")
    args = ap.parse_args()
    MIN_VERSION = args.min_version
    serve(Handler, args.port)


if __name__ == "__main__":
    main()
