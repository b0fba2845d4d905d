/*
 * Stand-in for the global TCP server (room updates, 127.0.0.1:13400) and the game TCP server (one
 * claw game per connection, 127.0.0.1:13401). Frames are a 4-byte big-endian length, then that
 * many bytes of UTF-8 JSON.
 *
 * A game: Auth -> AuthSucceed, GamePlay -> GamePlaySucceed and a clock every second from 30 s.
 * Each direction press ("LeftStart", "RightStart", "UpStart", "DownStart") moves the claw one step;
 * "Go", or the clock reaching 0, grabs. The grab succeeds when the claw stands on the machine's
 * prize (prizeX, prizeY, starting from 0, 0). "GameEnd" ends a game early, as lost.
 */
package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import standin.StandInServer.Account;
import standin.StandInServer.Json;
import standin.StandInServer.Machine;
import standin.StandInServer.Prize;
import standin.StandInServer.Record;

public class TcpServers {
    private final StandInServer s;
    private final ServerSocket global;
    private final ServerSocket gameServer;
    private final ScheduledExecutorService timer = Executors.newScheduledThreadPool(2);
    private final List<Connection> clients = new ArrayList<>();
    /** Games by token, newest last. */
    public final Map<String, Game> games = new LinkedHashMap<>();

    /** One framed connection. */
    private static class Connection {
        final Socket socket;
        final DataOutputStream out;
        Account account;
        Machine room;

        Connection(Socket socket) throws Exception {
            this.socket = socket;
            out = new DataOutputStream(socket.getOutputStream());
        }

        synchronized void send(JsonObject message) {
            try {
                byte[] bytes = message.toString().getBytes("UTF-8");
                out.writeInt(bytes.length);
                out.write(bytes);
                out.flush();
            } catch (Exception e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }

    /** One paid game, from Play until its result. */
    public static class Game {
        public final Account account;
        public final Machine machine;
        final Record record;
        public volatile int x, y;
        Connection connection;
        ScheduledFuture<?> clock;
        int remains = 30000;
        public volatile boolean grabbing;
        boolean finished;

        Game(Account account, Machine machine, Record record) {
            this.account = account;
            this.machine = machine;
            this.record = record;
        }
    }

    TcpServers(StandInServer s) throws Exception {
        this.s = s;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        global = new ServerSocket(StandInServer.GLOBAL_TCP_PORT, 50, loopback);
        gameServer = new ServerSocket(StandInServer.GAME_TCP_PORT, 50, loopback);
        accept(global, true);
        accept(gameServer, false);
    }

    public void stop() {
        timer.shutdownNow();
        try {
            global.close();
            gameServer.close();
        } catch (Exception ignored) {
        }
        synchronized (clients) {
            clients.forEach(Connection::close);
        }
    }

    private void accept(final ServerSocket server, final boolean isGlobal) {
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    final Connection c = new Connection(server.accept());
                    new Thread(() -> read(c, isGlobal)).start();
                } catch (Exception e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private void read(Connection c, boolean isGlobal) {
        Game game = null;
        try {
            DataInputStream in = new DataInputStream(c.socket.getInputStream());
            while (true) {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                JsonObject message = JsonParser.parseString(new String(bytes, "UTF-8")).getAsJsonObject();
                String type = message.get("Type").getAsString();
                if (!"CheckAlive".equals(type)) {
                    StandInServer.log((isGlobal ? "global " : "game ") + message);
                }
                if (isGlobal) {
                    global(c, type, message);
                } else {
                    game = game(c, game, type, message);
                }
            }
        } catch (Exception e) {
            // the client went away
        } finally {
            if (isGlobal) {
                leave(c);
                synchronized (clients) {
                    clients.remove(c);
                }
            } else if (game != null) {
                finish(game, false);
            }
            c.close();
        }
    }

    private void global(Connection c, String type, JsonObject message) {
        switch (type) {
            case "Auth":
                synchronized (s) {
                    c.account = s.tokens.get(message.get("Token").getAsString());
                }
                if (c.account == null) {
                    c.close();
                } else {
                    synchronized (clients) {
                        clients.add(c);
                    }
                }
                break;
            case "CheckAlive":
                c.send(Json.obj("Type", "Pong"));
                break;
            case "JoinRoom":
                leave(c);
                synchronized (s) {
                    c.room = s.machine(message.get("RoomId").getAsLong());
                    if (c.room != null) c.room.members.add(c.account);
                }
                if (c.room != null) {
                    broadcast(Json.obj("Type", "RoomAddUser", "RoomId", c.room.id, "Member", Json.obj("nickname", c.account.name)), c);
                }
                break;
            case "LeaveRoom":
                leave(c);
                break;
        }
    }

    private void leave(Connection c) {
        Machine room = c.room;
        if (room != null) {
            c.room = null;
            synchronized (s) {
                room.members.remove(c.account);
            }
            broadcast(Json.obj("Type", "RoomRemoveUser", "RoomId", room.id), c);
        }
    }

    /**
     * Sends to every authed client but one; room events go to the members of that room only.
     */
    void broadcast(JsonObject message, Connection except) {
        List<Connection> to;
        synchronized (clients) {
            to = new ArrayList<>(clients);
        }
        long roomId = message.has("RoomId") ? message.get("RoomId").getAsLong() : -1;
        for (Connection c : to) {
            if (c != except && (roomId < 0 || (c.room != null && c.room.id == roomId))) {
                c.send(message);
            }
        }
    }

    String newGame(Account a, Machine m, Record record) {
        String token = "G" + UUID.randomUUID().toString().replace("-", "");
        final Game game = new Game(a, m, record);
        synchronized (games) {
            games.put(token, game);
        }
        // a game that is never played gives the machine back
        timer.schedule(() -> {
            if (game.connection == null) finish(game, false);
        }, 20, TimeUnit.SECONDS);
        return token;
    }

    private Game game(Connection c, Game game, String type, JsonObject message) {
        if ("Auth".equals(type)) {
            synchronized (games) {
                game = games.get(message.get("Token").getAsString());
            }
            if (game == null || game.finished || game.connection != null) {
                c.close();
                return null;
            }
            game.connection = c;
            c.send(Json.obj("Type", "AuthSucceed"));
        } else if (game == null) {
            c.close();
        } else if ("GamePlay".equals(type)) {
            c.send(Json.obj("Type", "GamePlaySucceed"));
            final Game g = game;
            game.clock = timer.scheduleAtFixedRate(() -> tick(g), 0, 1, TimeUnit.SECONDS);
        } else if ("GameAction".equals(type)) {
            String action = message.get("Action").getAsString();
            synchronized (game) {
                if (action.equals("LeftStart")) game.x--;
                if (action.equals("RightStart")) game.x++;
                if (action.equals("UpStart")) game.y--;
                if (action.equals("DownStart")) game.y++;
            }
            if (action.equals("Go")) grab(game);
            if (action.equals("GameEnd")) {
                finish(game, false);
                c.send(Json.obj("Type", "GameEndSucceed"));
            }
        }
        return game;
    }

    private void tick(Game game) {
        synchronized (game) {
            if (game.grabbing || game.finished) {
                return;
            }
            game.connection.send(Json.obj("Type", "GameStatus", "Clock", Json.obj("Remains", game.remains, "Elapsed", 30000 - game.remains)));
            game.remains -= 1000;
        }
        if (game.remains < 0) {
            grab(game);
        }
    }

    private void grab(final Game game) {
        synchronized (game) {
            if (game.grabbing || game.finished) {
                return;
            }
            game.grabbing = true;
        }
        game.connection.send(Json.obj("Type", "GameStatus", "Status", "Clawing"));
        timer.schedule(() -> {
            boolean won = game.x == game.machine.prizeX && game.y == game.machine.prizeY;
            game.connection.send(Json.obj("Type", "GameStatus", "Status", won ? "ClawSucceed" : "ClawFailed"));
            finish(game, won);
        }, 2, TimeUnit.SECONDS);
    }

    private void finish(final Game game, boolean won) {
        synchronized (game) {
            if (game.finished) {
                return;
            }
            game.finished = true;
            if (game.clock != null) game.clock.cancel(false);
        }
        synchronized (s) {
            game.record.won = won;
            game.account.records.add(0, game.record);
            if (won) {
                Prize prize = new Prize();
                prize.id = (int) s.nextId();
                prize.machine = game.machine;
                game.account.prizes.add(prize);
                game.machine.records.add(0, game.record);
            }
        }
        s.setStatus(game.machine, won ? "awarding_success" : "awarding_failed", game.account);
        if (won) {
            s.say("恭喜 " + game.account.name + " 抓中了" + game.machine.name + "！", game.machine, game.account);
        }
        timer.schedule(() -> s.setStatus(game.machine, "idle", null), 1500, TimeUnit.MILLISECONDS);
    }
}
