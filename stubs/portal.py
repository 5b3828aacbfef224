"""Stand-in for the county portal (county-portal.example) and its config, member, points,
statistics and message board APIs: python3 stubs/portal.py 8089 serves on 127.0.0.1."""
import email
import itertools
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "portal.json")))
FILES = {name: text.encode() for name, text in DATA["files"].items()}
LEDGER, SUBSCRIPTIONS, BOARDS = [], set(), {}
BOARD_IDS = itertools.count(1)
BOARD_FIELDS = ["title", "content", "domainId", "typeId", "deptId", "leaderId"]
API, CONFIG, POINTS = "/govapi/api/", "/configapi/api/config/", "/integralapi/api/integral/"


class Refused(Exception):
    pass


def need(params, key):
    if not params.get(key):
        raise Refused(400, key + " is required")
    return params[key]


def pick(table, key, what):
    if key not in table:
        raise Refused(404, f"no {what} {key}")
    return table[key]


def channels(node=DATA["channels"]):
    yield node
    for child in node["children"]:
        yield from channels(child)


def channel(field, value):
    return pick({node[field]: node for node in channels()}, value, "channel")


def site(params):
    return pick({DATA["site"]["id"]: DATA["site"]}, params.get("siteId"), "site")


def award(params, action):
    points = pick({rule["action"]: rule["points"] for rule in DATA["rules"]}, action, "rule")
    LEDGER.append({"userId": need(params, "userId"), "action": action, "points": points})


def ledger(params):
    return [entry for entry in LEDGER if entry["userId"] == need(params, "userId")]


def subscribe(params):
    SUBSCRIPTIONS.add((need(params, "userId"), channel("id", need(params, "channelId"))["id"]))


def upload(params):
    name, data = need(params, "file")
    key = f"{len(FILES)}-{name}"
    FILES[key] = data
    return {"url": "https://county-portal.example/files/" + key}


def save(params, board):
    need(params, "title")
    board.update({field: params[field] for field in BOARD_FIELDS if field in params})
    BOARDS[board["id"]] = board


def search(params):
    keyword = need(params, "keyword")
    return {"list": [b for b in BOARDS.values() if keyword in b["title"] or keyword in b.get("content", "")]}


# A path ending in "/" takes the rest of the path as params["name"].
ROUTES = {
    "/json/": lambda p: pick(DATA["json"], p["name"], "file"),
    "/json/channel/": lambda p: channel("code", p["name"].removesuffix(".json")),
    "/json/config/site.sitejson": lambda p: DATA["site"],
    "/files/": lambda p: pick(FILES, p["name"], "file"),
    CONFIG + "channel/getChildChannelListByCode": lambda p: channel("code", need(p, "code")),
    CONFIG + "channel/getChannelList": lambda p: {"list": channel("code", need(p, "code"))["children"]},
    CONFIG + "channel/getChannelById": lambda p: channel("id", need(p, "id")),
    CONFIG + "appTpl/getClienttplData": lambda p: DATA["templates"][site(p)["id"]],
    CONFIG + "site/getSiteInfo": site,
    "/memberapi/api/member/subscribe": subscribe,
    POINTS + "detail/list": lambda p: {"list": ledger(p)},
    POINTS + "user/query": lambda p: {"total": sum(entry["points"] for entry in ledger(p))},
    POINTS + "rule/display": lambda p: {"list": DATA["rules"]},
    "/operationapi/api/operation/statistics/openApp": lambda p: award(p, "openApp"),
    API + "app/image/upload": upload,
    API + "getAppMessageBoradContent": lambda p: pick(BOARDS, p.get("id"), "board"),
    API + "getAppMessageBoradDomain": lambda p: {"list": DATA["domains"]},
    API + "getAppMessageBoradLeaderList": lambda p: {"list": DATA["leaders"]},
    API + "getAppMessageBoradDeptList": lambda p: {"list": DATA["depts"]},
    API + "getAppMessageBoardType": lambda p: {"list": DATA["types"]},
    API + "appMessageBoradStatistics": lambda p: {"total": len(BOARDS)},
    API + "addAppMessageBorad": lambda p: save(p, {"id": str(next(BOARD_IDS))}),
    API + "editAppMessageBorad": lambda p: save(p, dict(pick(BOARDS, p.get("id"), "board"))),
    API + "getAppMessageBoradList": lambda p: {"list": list(BOARDS.values())},
    API + "getAppMessageBoradSearchList": search,
    API + "deleteAppMessageBorad/": lambda p: BOARDS.pop(pick(BOARDS, p["name"], "board")["id"]),
}


class Portal(BaseHTTPRequestHandler):
    def do_GET(self):
        self.answer({})

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        kind = self.headers.get("Content-Type", "")
        if not kind.startswith("multipart/"):
            return self.answer(dict(parse_qsl(body.decode())))
        parts = email.message_from_bytes(b"Content-Type: " + kind.encode() + b"\r\n\r\n" + body).get_payload()
        self.answer({part.get_param("name", header="content-disposition"): part.get_payload()
                     if part.get_filename() is None else (part.get_filename(), part.get_payload(decode=True))
                     for part in parts})

    def answer(self, params):
        url = urlsplit(self.path)
        head, _, params["name"] = url.path.rpartition("/")
        params.update(parse_qsl(url.query))
        try:
            route = ROUTES.get(url.path) or ROUTES.get(head + "/")
            if not route:
                raise Refused(404, "no endpoint " + url.path)
            result = route(params)
            self.send(200, result if isinstance(result, bytes) else json.dumps(result or {}).encode())
        except Refused as e:
            self.send(e.args[0], json.dumps({"message": e.args[1]}).encode())

    def send(self, code, body):
        self.send_response(code)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Portal).serve_forever()
