/*
 * Builds the game's sprites from a one-byte type code. The constructor loads every effect
 * animation once, plus thirteen enemy animations, and keeps them in fields. Later calls to
 * create reuse those objects instead of reading the files again. create chooses a
 * Sprite subclass by range and by case: types 0 to 12 become Enemy, 14 to 17 become Boss, Turret
 * or EnemyPlane, 29 becomes BonusEffect, and the other listed codes become Bullet. Every sprite
 * receives the GameScene passed to the constructor.
 */
package cn.zenravik;

/**
 * 效果工厂
 */
public final class EffectFactory {
    /**
     * 效果帧数据 
     */
    //爆炸动画
    private Animation explosionFarAnim;
    //击中动画
    private Animation hitAnim;
    //死亡动画
    private Animation deadAnim;
    //血液动画
    private Animation bloodAnim;
    //怪物燃烧动画
    private Animation skibbyBurnAnim;
    //飞行的怪物帧数据-13
    private Animation skibbyAnims[];
    //火花动画
    private Animation sparkAnim;
    //通过动画
    private Animation bossOverAnim;
    //燃烧的树动画
    private Animation burningTreeAnim;
    //奖励动画
    private Animation bonusSkyAnim;
    //收到物品动画
    private Animation bonusItemAnim;
    //炸弹爆炸动画
    private Animation bombAnim;
    //近距离爆炸动画
    private Animation exCloseBigAnim;
    //命中动画
    private Animation hitedAnim;

    private GameScene game;
    
    public EffectFactory(GameScene game) {
        this.game = game;
        explosionFarAnim = new Animation("/ani/explosion_far.ani");
        hitAnim = new Animation("/ani/ishitted.ani");
        deadAnim = new Animation("/ani/isdead.ani");
        bloodAnim = new Animation("/ani/blood.ani");
        skibbyBurnAnim = new Animation("/ani/skibby_burn.ani");
        sparkAnim = new Animation("/ani/spark.ani");
        bossOverAnim = new Animation("/ani/bossover.ani");
        burningTreeAnim = new Animation("/ani/burningtree.ani");
        bonusSkyAnim = new Animation("/ani/bonus_sky.ani");
        bonusItemAnim = new Animation("/ani/bonusItem.ani");
        bombAnim = new Animation("/ani/bomb.ani");
        exCloseBigAnim = new Animation("/ani/ex_close_big.ani");
        hitedAnim = new Animation("/ani/hited.ani");
        
        // There are exactly thirteen entries because create indexes this array directly with
        // types 0 to 12. The file name is built per index, so entry 12 loads "/ani/skibby12.ani".
        skibbyAnims = new Animation[13];
        for (int i = 0; i < skibbyAnims.length; i++) {
            skibbyAnims[i] = new Animation("/ani/skibby" + i + ".ani");
        }
    }

    /**
     * Returns null for any code with no case, such as 13, 18 to 20 or anything above 33, so
     * callers must check the result. The type is passed on to the sprite constructor unchanged.
     */
    public final Sprite create(byte type) {
        // Types are expected to be non-negative, because a negative byte also passes this test and
        // would then be used as the array index.
        if(type<13)
            //怪物类型 0-12
        {
            return new Enemy(game, skibbyAnims[type], type);
        }
        switch (type) {
            // The vehicle cases load a fresh Animation from its file on every call. The effect
            // cases below instead hand the Animation loaded once in the constructor to every
            // sprite of that type.
            case 14:	
                return new Boss(game, new Animation("/ani/plane.ani"), type);
            case 15:
                return new Turret(game, new Animation("/ani/truck.ani"), type);
            case 16:
                return new EnemyPlane(game, new Animation("/ani/motocar.ani"), type);
            case 17:
                return new Turret(game, new Animation("/ani/tank.ani"), type);
            case 23:
                return new Bullet(game, deadAnim, type);
            case 22:
                return new Bullet(game, hitAnim, type);
            case 21:
                return new Bullet(game, explosionFarAnim, type);
            case 25:
                return new Bullet(game, skibbyBurnAnim, type);
            case 30:
                return new Bullet(game, bonusItemAnim, type);
            case 29:
                return new BonusEffect(game, bonusSkyAnim, type);
            case 26:
                return new Bullet(game, sparkAnim, type);
            case 24:
                return new Bullet(game, bloodAnim, type);
            case 28:
                return new Bullet(game, burningTreeAnim, type);
            case 27:
                return new Bullet(game, bossOverAnim, type);
            case 31:
                return new Bullet(game, bombAnim, type);
            case 32:
                return new Bullet(game, exCloseBigAnim, type);
            case 33:
                return new Bullet(game, hitedAnim, type);
        }
        return null;
    }
}
