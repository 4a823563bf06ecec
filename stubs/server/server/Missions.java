package server;

final class Missions {
    static void routes(Backend b) {
    }
}
