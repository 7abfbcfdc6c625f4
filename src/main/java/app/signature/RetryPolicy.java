package app.signature;

/**
 * A back-off schedule written as "attempts:seconds" steps joined by '|', for example
 * "1:10|3:30|6:60" with a last delay of 180: the 1st retry waits 10 s, the 2nd and 3rd 30 s, the
 * 4th to 6th 60 s and every later one 180 s.
 */
public class RetryPolicy {
    public final int[] attempts;
    public final int[] delays;
    public final int lastDelay;

    public RetryPolicy(String schedule, int lastDelay) {
        String[] steps = schedule.split("\\|");
        this.attempts = new int[steps.length];
        this.delays = new int[steps.length];
        for (int i = 0; i < steps.length; i++) {
            String[] parts = steps[i].split(":");
            this.attempts[i] = Integer.parseInt(parts[0].trim());
            this.delays[i] = Integer.parseInt(parts[1].trim());
        }
        this.lastDelay = lastDelay;
    }

    /**
     * The delay in seconds before the given retry (1 for the first).
     */
    public int getDelay(int attempt) {
        for (int i = 0; i < this.attempts.length; i++) {
            if (attempt <= this.attempts[i]) {
                return this.delays[i];
            }
        }
        return this.lastDelay;
    }
}
