package server;

final class Diaries {
    static void routes(Backend b) {
    }
}
