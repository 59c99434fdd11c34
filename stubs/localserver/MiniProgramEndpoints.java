/*
 * Stand-in: the maker's mini-program config server. GET /mini_program/config with game_id, cp_id,
 * channel_id, sdk_ver, timestamp and sign answers the WeChat open-platform app id registered for that
 * game ("wx" + game_id); a request without game_id or sign is refused with code -1.
 */
package localserver;

public final class MiniProgramEndpoints implements StandInServer.Endpoints {
    public static final String PATH = "/mini_program/config";

    @Override
    public void register(StandInServer server) {
        server.register(PATH, request -> {
            String gameId = request.param("game_id");
            if (gameId == null || gameId.isEmpty() || request.param("sign") == null) {
                return StandInServer.Reply.json("{\"code\":-1,\"message\":\"missing game_id or sign\"}");
            }
            return StandInServer.Reply.json("{\"code\":0,\"data\":{\"app_id\":\"wx" + gameId + "\"}}");
        });
    }
}
