package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class MissionsTest {

    /** A red packet's shares add up to its money exactly and none is below one cent. */
    @Test
    public void packetSharesAddUpAndNoneIsEmpty() {
        Random rnd = new Random(7);
        for (int i = 0; i < 2000; i++) {
            int n = 1 + rnd.nextInt(100);
            BigDecimal total = BigDecimal.valueOf(n + rnd.nextInt(20000), 2);
            List<BigDecimal> shares = Missions.split(total, n);
            assertEquals(n, shares.size());
            BigDecimal sum = BigDecimal.ZERO;
            for (BigDecimal s : shares) {
                assertTrue(s + " of " + total, s.compareTo(new BigDecimal("0.01")) >= 0);
                sum = sum.add(s);
            }
            assertEquals(0, sum.compareTo(total));
        }
    }
}
