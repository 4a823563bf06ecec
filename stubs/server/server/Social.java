package server;

final class Social {
    static void routes(Backend b) {
    }
}
