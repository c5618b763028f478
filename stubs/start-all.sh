#!/bin/bash
# Starts every server replacement of stubs/ on 127.0.0.1 (Ctrl-C stops them all):
#   panel 8701 (the Xtream panel: type http://127.0.0.1:8701 on the login screen), licence 8702,
#   access gate 8703, support links 8704, playlists/sync/favourites-share workers 8705.
# Point the app at them with the settings in stubs/settings.txt (see README.md).
# Arguments are handed to licence.py (--latest-version V, --notice-id N --notice-title T ...).
cd "$(dirname "$0")"
trap 'kill 0' EXIT
python3 panel.py --port 8701 &
python3 licence.py --port 8702 "$@" &
python3 access.py --port 8703 &
python3 support.py --port 8704 --telegram https://t.me/HelpDesk --news https://t.me/NewsDesk &
python3 workers.py --port 8705 &
wait
