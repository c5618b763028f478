#!/usr/bin/env python3
"""Stand-in for the licence server (LICENSE_URL, and the brand config at SITE_URL).

A plain stand-in that always refuses: every `activate` and `validate` call, with a key or
without (the trial), answers status "invalid". It serves no brand config (404). No key,
device or setting passes it.

    python3 stubs/licence.py --port 0 [--min-version 9.0.0] [--latest-version 9.1.0]
        [--notice-id 7 --notice-title T --notice-body B --notice-url URL]

--min-version makes the refusal also name the oldest version allowed to run (updateRequired),
which drives the app's forced-update screen. --latest-version names the newest version, and the
--notice-* flags an operator notice; they ride on the refusal too.
Point the app at it with -Dstreameow.license=http://127.0.0.1:PORT/ and
-Dstreameow.site=http://127.0.0.1:PORT
"""
import argparse

from stubhttp import JsonHandler, serve

MIN_VERSION = ""
EXTRA = {}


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
        answer.update(EXTRA)
        self._send(200, answer)

    def do_GET(self):
        # No brand config: every /api/brand/<id> is unknown.
        self._send(404, {"error": "not found"})


def main():
    global MIN_VERSION
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=0)
    ap.add_argument("--min-version", default="")
    ap.add_argument("--latest-version", default="")
    ap.add_argument("--notice-id", type=int)
    for name in ("title", "body", "url"):
        ap.add_argument("--notice-" + name)
    args = ap.parse_args()
    MIN_VERSION = args.min_version
    given = {"latestVersion": args.latest_version, "noticeId": args.notice_id, "noticeTitle": args.notice_title,
             "noticeBody": args.notice_body, "noticeUrl": args.notice_url}
    EXTRA.update((k, v) for k, v in given.items() if v)
    serve(Handler, args.port)


if __name__ == "__main__":
    main()
